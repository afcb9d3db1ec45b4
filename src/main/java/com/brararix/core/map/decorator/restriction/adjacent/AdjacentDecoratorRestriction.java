/*
 * Decides whether a decorator may go on a tile by checking a configured subset of its eight
 * neighbours for one decorator identified by GUID. In normal mode every selected neighbour must
 * hold that decorator; with isRequireNotThere set, the check fails as soon as any selected
 * neighbour holds it. configure, reached through load, sets the GUID, the mode and which
 * directions count, and until then the GUID is null and both checks log a warning and allow.
 * allows reads placed decorations through the DecorationCache and world seed, allowsAt reads
 * MapGen candidates, and both release every neighbour Tile they create before returning.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.util.log.Log2;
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
 * Requires that the selected neighbour(s) of the point contain the specified decorator,
 * or, when inverted, that none of them contain it.
 *
 */
public class AdjacentDecoratorRestriction extends DecoratorRestrictionBase<AdjacentDecoratorRestrictionIniField> {

    private final static String NAME = AdjacentDecoratorRestriction.class.getSimpleName();

    /**
     * GUID of the decorator to look for, compared with DecoratorDefinition.getGuid(); taken from
     * config as is, so it is null when the key is absent.
     */
    private String otherDecoratorName;
    /**
     * Inverts the check: selected neighbours must not hold the decorator, and a neighbour with no
     * decoration list passes.
     */
    private boolean isRequireNotThere;
    /**
     * One flag per direction; a neighbour is examined only when its flag is true, and with all
     * eight false both checks allow placement.
     */
    private boolean aboveLeftXY;
    private boolean aboveRightXY;
    private boolean belowLeftXY;
    private boolean belowRightXY;
    private boolean leftX;
    private boolean rightX;
    private boolean belowY;
    private boolean aboveY;

    public AdjacentDecoratorRestriction() {
        super("393d3cbb-4e2d-4a49-9b5f-b750141d8690", NAME, 50);
    }

    /**
     * Order is the four diagonals, then left, right, up, down; the returned Tiles are new and the
     * caller must release them.
     */
    private List<Tile> getNeighbours(Tile point) {
        List<Tile> tiles = new ArrayList<Tile>();
        if (aboveLeftXY) {
            tiles.add(point.upLeft());
        }
        if (aboveRightXY) {
            tiles.add(point.upRight());
        }
        if (belowLeftXY) {
            tiles.add(point.downLeft());
        }
        if (belowRightXY) {
            tiles.add(point.downRight());
        }

        if (leftX) {
            tiles.add(point.left());
        }

        if (rightX) {
            tiles.add(point.right());
        }

        if (aboveY) {
            tiles.add(point.up());
        }

        if (belowY) {
            tiles.add(point.down());
        }

        return tiles;
    }

    /**
     * Releases tiles from start to the end of the list, for early exits where those tiles have not
     * been released yet.
     */
    private static void releaseFrom(List<Tile> tiles, int start) {
        for (int k = start; k < tiles.size(); k++) {
            tiles.get(k).release();
        }
    }

    @Override
    public DecoratorRestriction<AdjacentDecoratorRestrictionIniField> copy() {
        // New instance with a null GUID and every direction off; it checks nothing until load or
        // configure runs.
        return new AdjacentDecoratorRestriction();
    }

    @Override
    public void load(Map<String, String> config) {
        Map<AdjacentDecoratorRestrictionIniField, String> entries = new HashMap<AdjacentDecoratorRestrictionIniField, String>();
        for (AdjacentDecoratorRestrictionIniField key : AdjacentDecoratorRestrictionIniField.values()) {
            entries.put(key, config.get(key.getKey()));
        }
        configure(entries);
    }

    @Override
    public boolean allows(Provider biome, DecorationCache decorCache, NpcCache npcCache, Random rand, Tile point,
                          long worldSeed) {
        if (otherDecoratorName == null) {
            Log2.warnWith("Bad config for " + getDisplayName()
                    + " of type " + getName()
                    + ", returning true for isMatch", this);
            return true;
        }

        // Starts true so an empty neighbour list, or an inverted check that never finds the
        // decorator, allows placement.
        boolean foundTarget = true;

        List<Tile> neighbours = getNeighbours(point);
        int neighbourCount = neighbours.size();
        for (int i = 0; i < neighbourCount; i++) {
            // Removing from the front leaves only unvisited tiles in the list, which is why every
            // exit below releases from index 0.
            Tile next = neighbours.remove(0);
            List<DecoratorDefinition> decors = decorCache.getDecorations(next, worldSeed);
            next.release();
            if (decors != null) {
                boolean isFoundTarget = false;
                int decorCount = decors.size();
                for (int j = 0; j < decorCount; j++) {
                    DecoratorDefinition def = decors.get(j);
                    // One matching decorator settles this neighbour: a hit in normal mode, an
                    // immediate failure when inverted.
                    if (def.getGuid().equals(otherDecoratorName)) {
                        if (!isRequireNotThere) {
                            // fully found decorator we need, early break
                            isFoundTarget = true;
                            break;
                        }
                        else {
                            // fully found a decorator that we DON"T want, early break
                            releaseFrom(neighbours, 0);
                            return false;
                        }
                    }
                }

                // Example: with left and right selected in normal mode, if left holds the
                // decorator but right has an empty list, the pass for right ends here and the
                // result is false.
                if (!isFoundTarget && !isRequireNotThere) {
                    // specifically a full set of decorators, no match found, early break says false
                    foundTarget = false;
                    break;
                }
            }
            else if (!isRequireNotThere) {
                // no decorators present, which fails the check if we require the other decorator to exist
                foundTarget = false;
                break;
            }
        }

        releaseFrom(neighbours, 0);

        return foundTarget;
    }

    @Override
    public boolean allowsAt(Random rand, MapGen mapGen, Tile point, long worldSeed) {
        if (otherDecoratorName == null) {
            Log2.warnWith("Bad config for " + getDisplayName()
                    + " of type " + getName()
                    + ", returning true for isMatch", this);
            return true;
        }

        List<Tile> neighbours = getNeighbours(point);
        int neighbourCount = neighbours.size();
        for (int i = 0; i < neighbourCount; i++) {
            // Unlike allows, the list is read by index without removing, so each early exit
            // releases only from i + 1, the tiles not yet visited.
            Tile next = neighbours.get(i);
            // The generator's candidate list is checked here instead of placed decorations;
            // worldSeed and rand are not read.
            List<DecoratorDefinition> decors = mapGen.getCandidates(next);
            next.release();
            if (decors != null) {
                boolean isFoundTarget = false;
                int decorCount = decors.size();
                for (int j = 0; j < decorCount; j++) {
                    DecoratorDefinition def = decors.get(j);
                    if (def.getGuid().equals(otherDecoratorName)) {
                        if (!isRequireNotThere) {
                            // fully found decorator we need, early break
                            isFoundTarget = true;
                            break;
                        }
                        else {
                            // fully found a decorator that we DON"T want, early break
                            releaseFrom(neighbours, i + 1);
                            return false;
                        }
                    }
                }

                if (!isFoundTarget && !isRequireNotThere) {
                    // specifically a full set of decorators, no match found, early break says false
                    releaseFrom(neighbours, i + 1);
                    return false;
                }
            }
            else if (!isRequireNotThere) {
                // no decorators present, which fails the check if we require the other decorator to exist
                releaseFrom(neighbours, i + 1);
                return false;
            }
        }

        // Reached only when no neighbour decided the result, and every tile was already released
        // inside the loop.
        return true;
    }

    public void configure(Map<AdjacentDecoratorRestrictionIniField, String> config) {
        super.setDisplayName(config.get(AdjacentDecoratorRestrictionIniField.RESTRICTION_NAME));

        otherDecoratorName = config.get(AdjacentDecoratorRestrictionIniField.OTHER_DECORATOR_NAME);

        // Each boolean uses false as its default here rather than the enum's getDefault.
        isRequireNotThere = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.IS_REQUIRE_NOT_THERE), false);

        aboveLeftXY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.ABOVE_LEFT_XY), false);
        aboveRightXY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.ABOVE_RIGHT_XY), false);
        belowLeftXY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.BELOW_LEFT_XY), false);
        belowRightXY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.BELOW_RIGHT_XY), false);
        leftX = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.LEFT_X), false);
        rightX = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.RIGHT_X), false);
        aboveY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.ABOVE_Y), false);
        belowY = ParseUtil.parseBooleanOrDefault(config.get(AdjacentDecoratorRestrictionIniField.BELOW_Y), false);
    }
}
