/*
 * Holds two generators seeded separately, one for game draws and one for map draws, so drawing
 * from one never shifts the other's sequence. Both seeds are logged, and each generator is
 * advanced 20000 times at construction.
 */
package app.state;

import app.config.GameSettings;
import app.util.log.Log2;
import app.world.config.MapRegistry;

import java.util.Random;
import java.util.UUID;

public class WorldRandom {
    private final Random gameRandom;
    private final Random mapRandom;

    public WorldRandom(long randomSeed, long mapSeed) {
        Log2.infoWith("Using game seed: " + randomSeed, this);
        Log2.infoWith("Using map seed: " + mapSeed, this);

        this.gameRandom = new Random(randomSeed);
        this.mapRandom = new Random(mapSeed);

        for (int i = 0; i < 20000; i++) {
            gameRandom.nextInt();
            mapRandom.nextInt();
        }
    }

    public WorldRandom(MapRegistry mapRegistry, GameSettings gameSettings) {
        this(gameSettings.getRandomSeed(), mapRegistry.getSeed());
    }

    public Random getMapRandom() {
        return mapRandom;
    }

    public Random getGameRandom() {
        return gameRandom;
    }

    /**
     * Uses UUID.randomUUID rather than either seeded generator, so the same seeds do not reproduce
     * the same ids.
     */
    public String randomId() {
        return UUID.randomUUID().toString();
    }
}
