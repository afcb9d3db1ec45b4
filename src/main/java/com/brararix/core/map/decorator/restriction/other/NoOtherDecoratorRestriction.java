/*
 * Decides whether a decorator may go on a tile by rejecting any tile that already holds a
 * decorator. The runtime check reads the decoration cache at a given map time, while the
 * generation check reads the map generator's candidate list for the tile; both treat a null list
 * the same as an empty one. Configuration supplies only a display name.
 */
package com.brararix.core.map.decorator.restriction.other;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;
import com.brararix.core.map.decorator.restriction.base.NameOnlyRestrictionIniField;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A restriction that ensures that the tile does not have any decorator on it.
 */
public class NoOtherDecoratorRestriction extends DecoratorRestrictionBase<NameOnlyRestrictionIniField> {

    public NoOtherDecoratorRestriction() {
        super("0e7c439b-5346-45b7-a116-b20079b21243", "NoOtherDecoratorRestriction", 2);
    }

    /**
     * Returns a fresh instance; since load here only sets the display name, the copy needs its own
     * load call to carry one.
     */
    @Override
    public DecoratorRestriction<NameOnlyRestrictionIniField> copy() {
        return new NoOtherDecoratorRestriction();
    }

    @Override
    public void load(final Map<String, String> values) {
        super.setDisplayName(values.get(NameOnlyRestrictionIniField.RESTRICTION_NAME.getKey()));
    }

    @Override
    public boolean allows(final Provider toProvider, final DecorationCache decorationCache, final NpcCache npcCache, final Random random, final Tile tile, final long mapTime) {
        final List<DecoratorDefinition> decorators = decorationCache.getDecorations(tile, mapTime);
        return (decorators == null || decorators.isEmpty());
    }

    @Override
    public boolean allowsAt(final Random random, final MapGen map, final Tile tile, long mapTime) {
        final List<DecoratorDefinition> decorators = map.getCandidates(tile);
        return (decorators == null || decorators.isEmpty());
    }

}
