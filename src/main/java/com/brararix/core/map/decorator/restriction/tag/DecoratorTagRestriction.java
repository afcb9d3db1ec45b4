/*
 * Filters tiles by the tags of the decorators on them, under modes chosen in load: require-all,
 * require-one or require-none. allows reads decorations at a map time and allowsAt reads
 * generation candidates, with matching logic. Require-all takes priority over the other flags;
 * when it is off, require-one is tested before require-none whenever a decorator matches any tag,
 * and with neither set a match changes nothing.
 */
package com.brararix.core.map.decorator.restriction.tag;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A restriction that checks the tags of the decorators on the tile.
 */
public class DecoratorTagRestriction extends DecoratorRestrictionBase<DecoratorTagRestrictionIniField> {

    private boolean requireAll;
    private boolean requireOne;
    private boolean requireNone;
    /**
     * Kept as a list in configured order; duplicate tags survive and are simply checked again.
     */
    private final List<String> tags = new ArrayList<>();

    public DecoratorTagRestriction() {
        super("40dc6701-020a-4da1-a151-31141b8f8d42", "DecoratorTagRestriction", 5);
    }

    @Override
    public DecoratorRestriction<DecoratorTagRestrictionIniField> copy() {
        return new DecoratorTagRestriction();
    }

    @Override
    public void load(final Map<String, String> values) {
        super.setDisplayName(values.get(DecoratorTagRestrictionIniField.RESTRICTION_NAME.getKey()));
        // Cleared so that reloading replaces the tag list instead of extending it.
        tags.clear();

        final String tagsCommaSeparated = values.get(DecoratorTagRestrictionIniField.TAGS.getKey());

        final List<String> tagsSelected = ListCodec.decode(tagsCommaSeparated);
        tags.addAll(tagsSelected);

        final DecoratorTagRestrictionIniField reqAll = DecoratorTagRestrictionIniField.IS_REQUIRE_ALL;
        // Each flag falls back to the text default declared on its field, which is "false" for
        // require-all and require-one and "true" for require-none.
        requireAll = ParseUtil.parseBooleanWithFallback(values.get(reqAll.getKey()), reqAll.getDefault());

        final DecoratorTagRestrictionIniField reqOne = DecoratorTagRestrictionIniField.IS_REQUIRE_ONE;
        requireOne = ParseUtil.parseBooleanWithFallback(values.get(reqOne.getKey()), reqOne.getDefault());

        final DecoratorTagRestrictionIniField reqNone = DecoratorTagRestrictionIniField.IS_REQUIRE_NONE;
        requireNone = ParseUtil.parseBooleanWithFallback(values.get(reqNone.getKey()), reqNone.getDefault());
    }

    @Override
    public boolean allows(final Provider toProvider, final DecorationCache decorationCache, final NpcCache npcCache, final Random random, final Tile tile, final long mapTime) {
        final List<DecoratorDefinition> decorators = decorationCache.getDecorations(tile, mapTime);
        if (decorators == null || decorators.isEmpty()) {
            // With no decorators, require-all passes only for an empty tag list and require-one
            // fails; otherwise the result is requireNone, which defaults to true, so an empty tile
            // passes under default settings.
            return requireAll ? tags.isEmpty() : !requireOne && requireNone;
        }
        final int tagCount = tags.size();
        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (requireAll) {
                // only the first decorator is checked against all tags
                for (int j = 0; j < tagCount; j++) {
                    final String tag = tags.get(j);
                    if (!decorator.hasTag(tag)) {
                        return false;
                    }
                }
                // With an empty tag list the inner loop is skipped, so any tile with at least one
                // decorator passes in this mode.
                return true;
            } else {
                // Example with default flags and tags [rock]: a decorator tagged rock hits the
                // require-none branch and the tile fails; if none match, the loop ends and the
                // final line returns true.
                if (decorator.hasAnyTag(tags)) {
                    // If require-one and require-none are both on, require-one governs: a match
                    // returns true and no match fails at the end.
                    if (requireOne) {
                        return true;
                    } else if (requireNone) {
                        return false;
                    }
                }
            }
        }

        // Reached when no decorator decided the outcome: require-one found no match and fails,
        // while require-none and the no-flag case pass.
        return !requireOne;
    }

    @Override
    public boolean allowsAt(final Random random, final MapGen map, final Tile tile, long mapTime) {
        // Mirrors allows exactly but takes the generator's candidate list for the tile.
        final List<DecoratorDefinition> decorators = map.getCandidates(tile);
        if (decorators == null || decorators.isEmpty()) {
            return requireAll ? tags.isEmpty() : !requireOne && requireNone;
        }
        final int tagCount = tags.size();
        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            if (requireAll) {
                // only the first decorator is checked against all tags
                for (int j = 0; j < tagCount; j++) {
                    final String tag = tags.get(j);
                    if (!decorator.hasTag(tag)) {
                        return false;
                    }
                }
                return true;
            } else {
                if (decorator.hasAnyTag(tags)) {
                    if (requireOne) {
                        return true;
                    } else if (requireNone) {
                        return false;
                    }
                }
            }
        }

        return !requireOne;
    }
}
