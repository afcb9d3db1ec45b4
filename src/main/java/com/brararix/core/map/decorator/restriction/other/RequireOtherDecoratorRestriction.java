/*
 * Passes a tile only when the required decorators are present: any one of a configured GUID set by
 * default, or every one when requireAll is set. load fills the set and the flag; allows checks
 * decorations placed at a map time and allowsAt checks the generator's candidates with identical
 * logic. An empty required set passes every tile, including one without decorators.
 */
package com.brararix.core.map.decorator.restriction.other;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A restriction that requires one (or, if configured, all) of the listed decorators to be on the tile.
 */
public class RequireOtherDecoratorRestriction extends DecoratorRestrictionBase<RequireOtherDecoratorIniField> {

    /**
     * Holds GUIDs, so duplicates in the configured list count once, which matters for the size
     * comparison in require-all mode.
     */
    private final Set<String> requiredDecorators = new HashSet<>();
    private boolean requireAll;

    public RequireOtherDecoratorRestriction() {
        super("51d451b4-636b-4400-b5b5-a73606b99dd7", "RequireOtherDecoratorRestriction", 3);
    }

    @Override
    public DecoratorRestriction<RequireOtherDecoratorIniField> copy() {
        return new RequireOtherDecoratorRestriction();
    }

    @Override
    public void load(final Map<String, String> values) {
        super.setDisplayName(values.get(RequireOtherDecoratorIniField.RESTRICTION_NAME.getKey()));
        // Clearing first makes reloading replace the set rather than merge into it.
        requiredDecorators.clear();

        final String decoratorsCsv = values.get(RequireOtherDecoratorIniField.MUST_HAVE_THESE_DECORATORS.getKey());
        final List<String> decoratorGuidsDecoded = ListCodec.decode(decoratorsCsv);
        requiredDecorators.addAll(decoratorGuidsDecoded);
        requireAll = ParseUtil.parseBooleanOrDefault(values.get(RequireOtherDecoratorIniField.IS_REQUIRE_ALL.getKey()), false);
    }

    @Override
    public boolean allows(final Provider toProvider, final DecorationCache decorationCache, final NpcCache npcCache, final Random random, final Tile tile, final long mapTime) {
        final List<DecoratorDefinition> decorators = decorationCache.getDecorations(tile, mapTime);
        if (decorators == null || decorators.isEmpty()) {
            // No decorators can satisfy a requirement, so only an empty requirement passes.
            return requiredDecorators.isEmpty();
        }
        // Collected as a set so that two copies of the same required decorator on the tile count
        // once.
        final Set<String> requiredDecoratorsFound = new HashSet<>();
        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (this.requiredDecorators.contains(decorator.getGuid())) {
                if (requireAll) {
                    requiredDecoratorsFound.add(decorator.getGuid());
                } else {
                    // In any-one mode the first match decides, so nothing needs tracking.
                    return true;
                }
            }
        }

        if (requireAll) {
            // Example: required {A, B}, tile holds [A, C, A]; found becomes {A}, size 1 against 2,
            // so the tile fails.
            return requiredDecoratorsFound.size() == requiredDecorators.size();
        } else {
            // Reached only when nothing matched, so this passes just when no decorators were
            // required.
            return requiredDecorators.isEmpty();
        }
    }

    @Override
    public boolean allowsAt(final Random random, final MapGen map, final Tile tile, final long mapTime) {
        // Same logic as allows, applied to the generator's candidates for the tile.
        final List<DecoratorDefinition> decorators = map.getCandidates(tile);
        if (decorators == null || decorators.isEmpty()) {
            return requiredDecorators.isEmpty();
        }
        final Set<String> requiredDecoratorsFound = new HashSet<>();
        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (this.requiredDecorators.contains(decorator.getGuid())) {
                if (requireAll) {
                    requiredDecoratorsFound.add(decorator.getGuid());
                } else {
                    return true;
                }
            }
        }

        if (requireAll) {
            return requiredDecoratorsFound.size() == requiredDecorators.size();
        } else {
            return requiredDecorators.isEmpty();
        }
    }
}
