/*
 * Caps how many tiles of one named decorator a chunk may hold before a further placement is
 * refused. load reads the display name, the decorator name to count and the maximum. allows looks
 * the name up in the decoration index, finds the chunk holding pos and compares that chunk's count
 * of the decorator's tiles with the maximum. A missing or unknown name is logged and lets the
 * placement through rather than blocking it.
 */
package com.brararix.core.map.decorator.restriction.count;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ParseUtil;
import app.util2.Provider;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.Map;
import java.util.Random;

import static com.brararix.core.map.decorator.restriction.count.LimitPerChunkRestrictionIniField.MAX_PER_CHUNK;

public class LimitPerChunkRestriction extends DecoratorRestrictionBase<LimitPerChunkRestrictionIniField> {

    /**
     * Read with map.get and no default, so an absent key leaves it null, which allows treats the
     * same as empty.
     */
    private String limiter;
    private int maxPerChunk;

    public LimitPerChunkRestriction() {
        super("5b2db407-a099-463f-a5cf-fbb54a6e848e", "Count", 0x08);
    }

    @Override
    public DecoratorRestriction<LimitPerChunkRestrictionIniField> copy() {
        return new LimitPerChunkRestriction();
    }
    @Override
    public void load(Map<String, String> map) {
        setDisplayName(map.get(LimitPerChunkRestrictionIniField.RESTRICTION_NAME.getKey()));
        this.limiter = map.get(LimitPerChunkRestrictionIniField.LIMITER.getKey());
        this.maxPerChunk = ParseUtil.parseIntWithFallback(map.get(MAX_PER_CHUNK.getKey()), MAX_PER_CHUNK.getDefault());
    }

    @Override
    public boolean allows(Provider provider, DecorationCache decorCache, NpcCache npcCache, Random rando, Tile pos, long chunkSize) {
        if (limiter == null || limiter.isEmpty()) {
            Log2.errorWith("*** " + getDisplayName() + " is missing decorator to count. Just returning true always", this);
            return true;
        }
        DecoratorDefinition dec = decorCache.getDecorationIndex().getByName(limiter);
        if (dec != null) {
            GridPoint gpos = GridPoint.fromPosition(pos, chunkSize);
            DecoratorStore spawnStore = decorCache.getStore(gpos);
            gpos.recycle();
            // Allowed only while the count is below the limit. With max_per_chunk 1, one existing
            // tile makes 1 < 1 false, and a limit of 0 or less refuses every position.
            return spawnStore.tilesOfType(dec.getGuid()).size() < maxPerChunk;
        }
        Log2.errorWith("*** " + getDisplayName() + " is referencing a missing decorator '" + limiter + "'. Always returning true.", this);
        return true;
    }

    @Override
    public boolean allowsAt(Random rando, MapGen gen, Tile pos, long chunkSize) {
        return false;
    }
}
