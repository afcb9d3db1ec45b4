/*
 * Gates biome placement on a random draw. load turns raw config strings into an enum-keyed map,
 * and parseConfig reads the name and a float chance from that map. isSatisfied then passes when a
 * float from the world's map random is at most that chance. load must run before isSatisfied or
 * describe, since copy hands back a fresh instance with a null name and a chance of 0.
 */
package app.biome.restriction.chance;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import b.b.a.t.config.ConfigLookup;
import app.state.WorldRandom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChanceRestriction2 implements Restriction<ChanceSetting> {
    private String name;
    private float  chance;

    @Override
    public String getTypeName() {
        return "Chance";
    }

    @Override
    public Restriction<ChanceSetting> copy() {
        return new ChanceRestriction2();
    }

    @Override
    public String getKey() {
        return this.name;
    }

    @Override
    public void load(Map<String, String> mappedByKey) {
        Map<ChanceSetting, String> mappedBySetting = new HashMap<>();
        for (ChanceSetting setting : ChanceSetting.values()) {
            // Keys absent from the raw map give null here, and the null is still stored, so every
            // setting has an entry.
            String configValue = mappedByKey.get(setting.getKey());
            mappedBySetting.put(setting, configValue);
        }

        parseConfig(mappedBySetting);
    }

    @Override
    public boolean isSatisfied(WorldRandom random,
                               GridPoint point,
                               Tile tile,
                               double effectiveDistance,
                               int totalConnectionsValue,
                               List<String> biomeGuidWordsInChunk) {
        // With chance 0.5, a draw of 0.3 passes; with chance 0.25 the same draw fails. A draw
        // equal to the chance counts as a pass.
        float randomFloat = random.getMapRandom().nextFloat();
        return randomFloat <= this.chance;
    }

    @Override
    public String describe(WorldRandom random, GridPoint point, Tile tile, double effectiveDistance, int totalConnectionsValue, List<String> biomeGuidWordsInChunk) {
        return "Random float (0.0 - 1.0) came up <= " + this.chance;
    }

    public void parseConfig(Map<ChanceSetting, String> settingsMapping) {
        this.name = settingsMapping.get(ChanceSetting.RESTRICTION_NAME);
        // A value that isn't a number makes parseFloat throw NumberFormatException out of load.
        this.chance = Float.parseFloat(ConfigLookup.getValueOrDefault(ChanceSetting.CHANCE, settingsMapping));
    }

    @Override
    public String toString() {
        return this.name;
    }
}
