/*
 * Declares the contract for a map layout generator: GeneratorConfig parameters, then initialize
 * binding the map and registries, then tryPlace.
 */
package app.map.generator;

import b.b.a.t.config.ConfigKey;
import app.creature.CharacterRegistry;
import app.effects.EffectRegistry;
import app.map.gen.MapGen;
import app.world.config.MapRegistry;
import app.state.WorldRandom;
import app.config.GameSettings;
import app.biome.gen.BiomeDefinition;
import app.decorator.DecorationIndex;
import app.level.map.LevelCatalog;
import app.tileset.TileLibrary;

public interface MapGenerator<T extends ConfigKey> extends GeneratorConfig<T> {
    boolean usesCustomFill();

    void initialize(TileLibrary tileLibrary,
                    DecorationIndex decorationIndex,
                    MapRegistry contentIndex,
                    CharacterRegistry characterRegistry,
                    EffectRegistry effectRegistry,
                    LevelCatalog dungeonTypeRegistry,
                    MapGen context,
                    GameSettings gameSettings);

    /**
     * BaseMapGenerator does not implement this, so each concrete generator must supply it.
     */
    boolean tryPlace(WorldRandom worldRandom,
                     TileLibrary tileLibrary,
                     DecorationIndex decorationIndex,
                     BiomeDefinition biomeDefinition);

    boolean isTransient();
    boolean isOpaque();
}
