/*
 * Decides whether a decorator may go on a tile by counting how many of its neighbours hold at
 * least one matching decorator, where a decorator matches if it carries any configured tag or its
 * GUID equals a configured entry. load maps the raw string config onto the enum keys and hands it
 * to configure, which must run before either check because the match lists, the diagonal flag and
 * the required count are all set there. allows reads decorations already placed, through the
 * DecorationCache and world seed, while allowsAt reads the generator's candidate lists from
 * MapGen. Both share the same counting loop and return true once numberRequired neighbours match.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.util2.Provider;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Requires that a {{@link #numberRequired}} of the available neighbouring tiles contains a {@link DecoratorDefinition}
 * with any of the supplied tags in {@link #decoratorTags} or equal to one of the supplied decorators
 * in {@link #specificDecorators}.
 *
 */
public class AdjacentDecoratorCountRestriction extends DecoratorRestrictionBase<AdjacentDecoratorCountRestrictionIniField> {

    private final static String NAME = AdjacentDecoratorCountRestriction.class.getSimpleName();

    /**
     * Decorator GUIDs compared with DecoratorDefinition.getGuid(); cleared and refilled on every
     * configure call.
     */
    private final List<String> specificDecorators;
    /**
     * Passed as a whole to hasAnyTag for each neighbouring decorator; also replaced on every
     * configure call.
     */
    private final List<String> decoratorTags;
    /**
     * When true the four diagonal tiles join the four orthogonal ones, so eight neighbours are
     * examined instead of four.
     */
    private boolean isCheckDiagonals;
    /**
     * Threshold for numberFound; zero or a negative value makes both checks return true even when
     * no neighbour matches, because the result is numberFound >= numberRequired.
     */
    private int numberRequired;

    public AdjacentDecoratorCountRestriction() {
        super("c780247f-585f-4650-a517-e3e0baad7059", NAME, 50);
        specificDecorators = new ArrayList<String>();
        decoratorTags = new ArrayList<String>();
    }

    /**
     * Builds a new list of new Tile objects in the fixed order left, right, up, down, then the
     * diagonals; the caller owns them and must release each one.
     */
    private List<Tile> getNeighbours(Tile point) {
        List<Tile> tiles = new ArrayList<Tile>();
        tiles.add(point.left());
        tiles.add(point.right());
        tiles.add(point.up());
        tiles.add(point.down());
        if (isCheckDiagonals) {
            tiles.add(point.upLeft());
            tiles.add(point.upRight());
            tiles.add(point.downLeft());
            tiles.add(point.downRight());
        }
        return tiles;
    }

    @Override
    public DecoratorRestriction<AdjacentDecoratorCountRestrictionIniField> copy() {
        // Returns a new instance with empty match lists, diagonals off and a zero required count,
        // so load or configure must be called on it before use.
        return new AdjacentDecoratorCountRestriction();
    }

    @Override
    public void load(Map<String, String> config) {
        // Each enum constant is looked up by its string key; a key missing from config maps to
        // null and is handed to configure that way.
        Map<AdjacentDecoratorCountRestrictionIniField, String> entries = new HashMap<AdjacentDecoratorCountRestrictionIniField, String>();
        for (AdjacentDecoratorCountRestrictionIniField key : AdjacentDecoratorCountRestrictionIniField.values()) {
            entries.put(key, config.get(key.getKey()));
        }
        configure(entries);
    }

    @Override
    public boolean allows(Provider biome, DecorationCache decorCache, NpcCache npcCache, Random rand, Tile point,
                          long worldSeed) {
        // With nothing to match against, the check cannot fail, so it logs a warning and allows
        // placement.
        if (specificDecorators.isEmpty() && decoratorTags.isEmpty()) {
            Log2.warnWith("Bad config for " + getDisplayName()
                    + " of type " + getName()
                    + ", returning true for isMatch", this);
            return true;
        }

        int count = specificDecorators.size();

        int numberFound = 0;
        List<Tile> neighbours = getNeighbours(point);
        int neighbourCount = neighbours.size();
        for (int i = 0; i < neighbourCount; i++) {
            // Taking from the front shrinks the list, so after an early break only the unvisited
            // tiles remain for the release loop below.
            Tile next = neighbours.remove(0);
            List<DecoratorDefinition> decors = decorCache.getDecorations(next, worldSeed);
            // The tile is released as soon as its decorations are fetched, since it is not used
            // again.
            next.release();
            if (decors != null && !decors.isEmpty()) {
                // A neighbour counts once, no matter how many of its decorators match.
                boolean isFound = false;
                int decorCount = decors.size();
                for (int j = 0; j < decorCount; j++) {
                    DecoratorDefinition def = decors.get(j);

                    if (def.hasAnyTag(decoratorTags)) {
                        isFound = true;
                        break;
                    }

                    for (int k = 0; k < count; k++) {
                        if (specificDecorators.get(k).equals(def.getGuid())) {
                            isFound = true;
                            break;
                        }
                    }
                }

                if (isFound) {
                    numberFound++;
                    // Example: with diagonals on there are eight neighbours; with numberRequired
                    // 2, matches on the first and third neighbours stop the loop before the other
                    // five are read.
                    if (numberFound >= numberRequired) {
                        // early break, check comes up true
                        break;
                    }
                }
            }
        }

        // Releases only the tiles never removed above; after a full pass this list is empty and
        // the loop does nothing.
        int numberToDestroy = neighbours.size();
        for (int i = 0; i < numberToDestroy; i++) {
            neighbours.get(i).release();
        }

        return numberFound >= numberRequired;
    }

    @Override
    public boolean allowsAt(Random rand, MapGen mapGen, Tile point, long worldSeed) {
        if (specificDecorators.isEmpty() && decoratorTags.isEmpty()) {
            Log2.warnWith("Bad config for " + getDisplayName()
                    + " of type " + getName()
                    + ", returning true for isMatch", this);
            return true;
        }

        int count = specificDecorators.size();

        int numberFound = 0;
        List<Tile> neighbours = getNeighbours(point);
        int neighbourCount = neighbours.size();
        for (int i = 0; i < neighbourCount; i++) {
            Tile next = neighbours.remove(0);
            // Same counting as allows, but neighbours are judged by MapGen's candidate decorators
            // instead of placed ones, and worldSeed is not read.
            List<DecoratorDefinition> decors = mapGen.getCandidates(next);
            next.release();
            if (decors != null && !decors.isEmpty()) {

                boolean isFound = false;

                int decorCount = decors.size();
                for (int j = 0; j < decorCount; j++) {
                    DecoratorDefinition def = decors.get(j);

                    if (def.hasAnyTag(decoratorTags)) {
                        isFound = true;
                        break;
                    }

                    for (int k = 0; k < count; k++) {
                        if (specificDecorators.get(k).equals(def.getGuid())) {
                            isFound = true;
                            break;
                        }
                    }
                }

                if (isFound) {
                    numberFound++;
                    if (numberFound >= numberRequired) {
                        // early break, check comes up true
                        break;
                    }
                }
            }
        }

        int numberToDestroy = neighbours.size();
        for (int i = 0; i < numberToDestroy; i++) {
            neighbours.get(i).release();
        }

        // Equivalent to numberFound >= numberRequired, the same result rule as allows.
        return !(numberFound < numberRequired);
    }

    /**
     * Both lists are cleared before refilling, so a second call replaces rather than appends;
     * isCheckDiagonals and numberRequired fall back to the enum defaults, true and 1, through
     * ParseUtil.
     */
    public void configure(Map<AdjacentDecoratorCountRestrictionIniField, String> config) {
        super.setDisplayName(config.get(AdjacentDecoratorCountRestrictionIniField.RESTRICTION_NAME));

        decoratorTags.clear();
        decoratorTags.addAll(ListCodec.decode(config.get(AdjacentDecoratorCountRestrictionIniField.DECORATOR_TAGS)));

        specificDecorators.clear();
        specificDecorators.addAll(ListCodec.decode(config.get(AdjacentDecoratorCountRestrictionIniField.SPECIFIC_DECORATORS)));

        isCheckDiagonals = ParseUtil.parseBooleanWithFallback(
                config.get(AdjacentDecoratorCountRestrictionIniField.IS_CHECK_DIAGONALS),
                AdjacentDecoratorCountRestrictionIniField.IS_CHECK_DIAGONALS.getDefault());

        numberRequired = ParseUtil.parseIntWithFallback(
                config.get(AdjacentDecoratorCountRestrictionIniField.NUMBER_REQUIRED),
                AdjacentDecoratorCountRestrictionIniField.NUMBER_REQUIRED.getDefault());
    }
}
