/*
 * Allows a decoration only where both x and y are multiples of a configured divisor, which gives a
 * regular grid of positions. A loaded flag chooses between the tile's own coordinates and those of
 * the chunk that contains it. The runtime and generation checks share one private test, so both
 * give the same answer for a position.
 */
package com.brararix.core.map.decorator.restriction.div;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ParseUtil;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.Map;
import java.util.Random;

public class DivRestriction extends DecoratorRestrictionBase<DivRestrictionIniField> {

    private int divisor;
    private boolean useTiles;

    public DivRestriction() {
        super("c8a164c7-061f-4118-adbd-21f9142b53e3", "Div", 0x01);
    }

    /**
     * Shared by allows and allowsAt. It ignores rando and the generation state, so the result
     * depends only on pos, chunkSize and the loaded fields.
     */
    private boolean isAllowed(Tile pos, long chunkSize) {
        // A zero divisor allows everything, because x % 0 on long operands would throw
        // ArithmeticException.
        if (divisor == 0) {
            Log2.errorWith("*** Running " + getDisplayName() + " restriction with 0 divisor. Just returning true always.", this);
            return true;
        }
        long x, y;
        if (useTiles) {
            x = pos.getX();
            y = pos.getY();
        } else {
            GridPoint gpos = GridPoint.fromPosition(pos, chunkSize);
            x = gpos.getX();
            y = gpos.getY();
            gpos.recycle();
        }
        // Java's remainder keeps the sign of the dividend, but only a zero result matters. With
        // divisor 2, tile (4, -6) passes and (5, 6) fails because 5 % 2 is 1.
        return x % divisor == 0 && y % divisor == 0;
    }

    @Override
    public DecoratorRestriction<DivRestrictionIniField> copy() {
        return new DivRestriction();
    }

    @Override
    public void load(Map<String, String> map) {
        setDisplayName(map.get(DivRestrictionIniField.RESTRICTION_NAME.getKey()));
        divisor = ParseUtil.parseIntWithFallback(map.get(DivRestrictionIniField.ONLY_ALLOW_EVERY_X_TILES.getKey()),
                DivRestrictionIniField.ONLY_ALLOW_EVERY_X_TILES.getDefault());
        useTiles = ParseUtil.parseBooleanWithFallback(map.get(DivRestrictionIniField.IS_USE_TILES.getKey()),
                DivRestrictionIniField.IS_USE_TILES.getDefault());
    }

    @Override
    public boolean allows(Provider provider, DecorationCache decorCache, NpcCache npcCache, Random rando, Tile pos, long chunkSize) {
        return isAllowed(pos, chunkSize);
    }

    @Override
    public boolean allowsAt(Random rando, MapGen gen, Tile pos, long chunkSize) {
        return isAllowed(pos, chunkSize);
    }
}
