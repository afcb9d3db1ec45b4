/*
 * Lets a decoration through at random. load reads a display name and a float chance from ini
 * values. The runtime check and the generation check each draw one float from the supplied Random
 * and allow the placement when that float is at most the chance.
 */
package com.brararix.core.map.decorator.restriction.chance;

import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ParseUtil;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.Map;
import java.util.Random;

import static com.brararix.core.map.decorator.restriction.chance.ChanceRestrictionIniField.CHANCE;

public class ChanceRestriction extends DecoratorRestrictionBase<ChanceRestrictionIniField> {

    /**
     * Compared against Random.nextFloat, which returns values in [0, 1). A chance of 1 or more
     * allows every draw, a negative chance allows none, and 0.25 allows about one draw in four.
     */
    private float chance;

    public ChanceRestriction() {
        super("a2d1de10-b708-4989-a212-d69d1e628038", "Chance", 0x06);
    }

    @Override
    public DecoratorRestriction<ChanceRestrictionIniField> copy() {
        return new ChanceRestriction();
    }

    @Override
    public void load(Map<String, String> map) {
        setDisplayName(map.get(ChanceRestrictionIniField.RESTRICTION_NAME.getKey()));
        this.chance = ParseUtil.parseFloatWithFallback(map.get(CHANCE.getKey()), CHANCE.getDefault());
    }

    @Override
    public boolean allows(Provider provider, DecorationCache decorCache, NpcCache npcCache, Random rando, Tile pos, long chunkSize) {
        // Each call takes one value from rando, so it shifts every later draw the caller makes
        // from that Random.
        return rando.nextFloat() <= chance;
    }

    @Override
    public boolean allowsAt(Random rando, MapGen gen, Tile pos, long chunkSize) {
        return rando.nextFloat() <= chance;
    }
}
