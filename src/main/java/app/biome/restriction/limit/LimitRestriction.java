/*
 * Caps how often one biome definition may appear per chunk. load maps raw config strings onto
 * LimitSetting, and parseConfig reads the biome to count and an integer cap. isSatisfied counts
 * matching entries in the chunk's biome list and fails once the cap is reached. When no biome is
 * set, or the cap is zero or less, it logs a warning and passes every tile.
 */
package app.biome.restriction.limit;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import b.b.a.t.config.ConfigLookup;
import app.state.WorldRandom;
import app.util2.ParseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitRestriction implements Restriction<LimitSetting> {
    private String name;
    private String limiterBiome;
    private int    maxPerChunk;

    @Override
    public String getTypeName() {
        return "Limit";
    }

    @Override
    public Restriction<LimitSetting> copy() {
        return new LimitRestriction();
    }

    @Override
    public String getKey() {
        return this.name;
    }

    @Override
    public void load(Map<String, String> mappedByKey) {
        Map<LimitSetting, String> mappedBySetting = new HashMap<>();
        for (LimitSetting setting : LimitSetting.values()) {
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
        if (this.limiterBiome == null || this.limiterBiome.isEmpty()) {
            Log2.warnWith("*** " + getKey() + " has no biome definition set to count. Just returning true", this);
            return true;
        }

        // Any cap of zero or below lands here and passes, including a 0 that came from the parse
        // fallback.
        if (this.maxPerChunk <= 0) {
            Log2.warnWith("*** " + getKey() + " has non-positive count. Can't ever be true - but we're just returning true", this);
            return true;
        }

        // Count how many times the limited biome already occurs in this chunk
        int numInChunk = 0;
        {
            // Each list entry must be non-null, since equals is called on it. Matching is exact
            // and case-sensitive.
            for (String biomeGuid : biomeGuidWordsInChunk) {
                if (biomeGuid.equals(this.limiterBiome)) {
                    numInChunk += 1;
                }
            }
        }

        // With a cap of 2 and a chunk list of A, B, A, where A is the limited biome, the count is
        // 2 and the tile is refused. With only one A, it passes.
        if (numInChunk >= this.maxPerChunk) {
            return false;
        }

        return true;
    }

    @Override
    public String describe(WorldRandom random, GridPoint point, Tile tile, double effectiveDistance, int totalConnectionsValue, List<String> biomeGuidWordsInChunk) {
        // Counts the same way as isSatisfied but without its guards, so the message can show a
        // count even against a cap of zero or less.
        int numInChunk = 0;
        {
            for (String biomeGuid : biomeGuidWordsInChunk) {
                if (biomeGuid.equals(this.limiterBiome)) {
                    numInChunk += 1;
                }
            }
        }

        return "Biome Limit: " + numInChunk + " >= " + maxPerChunk;
    }

    public void parseConfig(Map<LimitSetting, String> settingsMapping) {
        this.name = settingsMapping.get(LimitSetting.RESTRICTION_NAME);
        // The biome is read straight from the map rather than through ConfigLookup, so a missing
        // entry leaves it null.
        this.limiterBiome = settingsMapping.get(LimitSetting.LIMITER);

        String maxPerChunkString = ConfigLookup.getValueOrDefault(LimitSetting.MAX_PER_CHUNK, settingsMapping);
        this.maxPerChunk = ParseUtil.parseIntOrDefault(maxPerChunkString, 0);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
