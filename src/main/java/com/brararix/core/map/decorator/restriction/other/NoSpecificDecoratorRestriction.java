/*
 * Blocks a tile when any decorator on it matches a configured set of GUIDs. load decodes the
 * configured list into a set; allows checks the decoration cache at a map time and allowsAt checks
 * the generator's candidates, and both return at the first match. A tile with no decorators, or a
 * null list, always passes.
 */
package com.brararix.core.map.decorator.restriction.other;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ListCodec;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A restriction that ensures that no specific decorators can be on the tile
 */
public class NoSpecificDecoratorRestriction extends DecoratorRestrictionBase<NoSpecificDecoratorIniField> {

    /**
     * A hash set gives one lookup per decorator and folds duplicate entries in the configured list
     * into one.
     */
    private final Set<String> notTheseDecorators = new HashSet<>();

    public NoSpecificDecoratorRestriction() {
        super("02cc4aba-8c66-45bd-94c1-68117708b022", "NoSpecificDecoratorRestriction", 3);
    }

    /**
     * The new instance starts with an empty set, so it forbids nothing until load runs on it.
     */
    @Override
    public DecoratorRestriction<NoSpecificDecoratorIniField> copy() {
        return new NoSpecificDecoratorRestriction();
    }

    @Override
    public void load(final Map<String, String> values) {
        super.setDisplayName(values.get(NoSpecificDecoratorIniField.RESTRICTION_NAME.getKey()));
        // Clearing first makes a second load replace the earlier set instead of merging with it.
        notTheseDecorators.clear();
        final String decoratorsCsv = values.get(NoSpecificDecoratorIniField.NOT_THESE_DECORATORS.getKey());
        final List<String> notTheseDecoratorsList = ListCodec.decode(decoratorsCsv);
        notTheseDecorators.addAll(notTheseDecoratorsList);
    }

    @Override
    public boolean allows(final Provider toProvider, final DecorationCache decorationCache, final NpcCache npcCache, final Random random, final Tile tile, final long mapTime) {
        final List<DecoratorDefinition> decorators = decorationCache.getDecorations(tile, mapTime);
        if (decorators == null || decorators.isEmpty()) {
            return true;
        }
        final int decoratorCount = decorators.size();
        // Example: forbidden {A}, tile holds [B, A]; B misses, A hits, and the method returns
        // false without looking further.
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (this.notTheseDecorators.contains(decorator.getGuid())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean allowsAt(final Random random, final MapGen map, final Tile tile, long mapTime) {
        // Same loop as allows, applied to generation candidates instead of placed decorations.
        final List<DecoratorDefinition> decorators = map.getCandidates(tile);
        if (decorators == null || decorators.isEmpty()) {
            return true;
        }
        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (this.notTheseDecorators.contains(decorator.getGuid())) {
                return false;
            }
        }
        return true;
    }
}
