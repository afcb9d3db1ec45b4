/*
 * Decides whether a decorator may go on a tile by counting how many neighbours in a configured set
 * of directions pass a walkability test, then comparing that count with numberOfMatches. A
 * neighbour is judged first by the high bit of its tile byte, then optionally by decorators and by
 * an NPC or tile entry on it, with requireWalkable or requireNotWalkable choosing what counts as a
 * match. allows resolves each neighbour's chunk through the biome Provider and caches, while
 * allowsAt reads MapGen and fails outright on any neighbour outside its bounds. Both fill the
 * shared adjacentTiles list and release and clear it before returning, and configure must run
 * first to set directions and the comparison.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.tileset.ByteFlags;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import app.util2.Provider;
import b.b.a.t.config.ConfigLookup;
import world.BlockChunk;
import world.npc.NpcChunk;

import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdjacentTileRestriction extends DecoratorRestrictionBase<AdjacentTileRestrictionIniField> {

    /**
     * A neighbour matches only if its tile byte has the high bit and, when those checks are on, no
     * decorator on it is non-walkable and no NPC is on it.
     */
    private boolean requireWalkable;
    /**
     * A neighbour matches if its tile byte lacks the high bit, a decorator on it is non-walkable,
     * or an NPC is on it; if both flags are set, requireWalkable is tested first at each step.
     */
    private boolean requireNotWalkable;
    private boolean checkDecorators;
    private boolean checkNpcs;
    /**
     * Comparison mode; when several are true, isGreaterThan wins, then isLessThan,
     * isGreaterThanOrEqual, isLessThanOrEqual, and with none set both checks return false.
     */
    private boolean isGreaterThan;
    private boolean isLessThan;
    private boolean isGreaterThanOrEqual;
    private boolean isLessThanOrEqual;
    /**
     * Threshold the match count is compared with; read through Integer.parseInt, so a non-numeric
     * value makes configure throw NumberFormatException.
     */
    private int numberOfMatches;

    /**
     * Only membership matters here; the order of collected tiles comes from
     * Direction.planarDirections.
     */
    private final Set<Direction> directions;
    /**
     * Scratch list reused by both checks: filled at the start of each call and emptied before it
     * returns, so it is empty on entry to the next call.
     */
    private final List<Tile> adjacentTiles;

    public AdjacentTileRestriction() {
        super("eb26d857-f210-4527-92b0-0111a95213af", "Adjacent Tile", 80);
        directions = new HashSet<Direction>();
        adjacentTiles = new ArrayList<Tile>();
    }

    /**
     * Appends one new Tile per enabled direction; since it appends rather than replaces, callers
     * must clear the list afterward.
     */
    private void collectAdjacentTiles(Tile point, List<Tile> tiles) {
        List<Direction> allDirections = Direction.planarDirections();
        int allDirectionsSize = allDirections.size();
        for (int i = 0; i < allDirectionsSize; i++) {
            Direction dir = allDirections.get(i);
            if (directions.contains(dir)) {
                tiles.add(dir.step(point));
            }
        }
    }

    private boolean matchesAdjacentTile(Provider biome, DecorationCache decorCache, NpcCache npcCache, Tile position,
                                        long worldSeed) {
        // Finds the chunk holding the neighbour; a null chunk fails this neighbour after logging,
        // and the region is recycled on that path too.
        GridPoint region = GridPoint.fromPosition(position, worldSeed);
        BlockChunk tiles = biome.resolve(region);
        if (tiles == null) {
            Log2.errorWith("Attempt to match source tile against null biome: " + region, this);
            region.recycle();
            return false;
        }

        // The stores are fetched only for enabled checks and while the region is still live, since
        // it is recycled right after.
        DecoratorStore decorStore = null;
        if (checkDecorators) {
            decorStore = decorCache.getStore(region);
        }

        NpcChunk npcs = null;
        if (checkNpcs) {
            npcs = npcCache.getOrLoadEntry(region);
        }

        region.recycle();

        // Chunk-local coordinates index the BlockChunk byte grid; this Tile is released on every
        // exit below.
        Tile tileCoords = CoordinateUtil.toLocalCoords(position);

        byte biomeBits = tiles.get((int)tileCoords.getX(), (int)tileCoords.getY());
        // Without the high bit, requireWalkable fails here and requireNotWalkable succeeds at
        // once.
        if (requireWalkable && !ByteFlags.hasHighBit(biomeBits)) {
            tileCoords.release();
            return false;
        }
        if (requireNotWalkable && !ByteFlags.hasHighBit(biomeBits)) {
            tileCoords.release();
            return true;
        }


        // Only non-walkable decorators decide the result; walkable ones are passed over, so a tile
        // holding only walkable decorators falls through to the NPC check.
        if (checkDecorators && decorStore != null) {
            List<DecoratorDefinition> decors = decorStore.decoratorsAt(tileCoords);
            if (decors != null) {
                int decorCount = decors.size();
                for (int i = 0; i < decorCount; i++) {
                    DecoratorDefinition def = decors.get(i);
                    if (requireWalkable && !def.isWalkable()) {
                        tileCoords.release();
                        return false;
                    }
                    if (requireNotWalkable && !def.isWalkable()) {
                        tileCoords.release();
                        return true;
                    }
                }
            }
        }

        // An NPC on the tile counts as blocking in both modes.
        if (checkNpcs && npcs != null && npcs.getNpc(tileCoords) != null) {
            if (requireWalkable) {
                tileCoords.release();
                return false;
            }
            if (requireNotWalkable) {
                tileCoords.release();
                return true;
            }
        }

        tileCoords.release();

        // Reaching here means nothing blocked the tile, so it matches unless requireNotWalkable is
        // set, including when neither flag is set.
        return !requireNotWalkable;
    }

    /**
     * Same decision order as matchesAdjacentTile, but reads the tile byte and candidate decorators
     * from MapGen at the given coordinates, and treats a non-null entry in mapGen.getTiles() for
     * the tile like an NPC.
     */
    private boolean matchesAdjacentTileContent(MapGen mapGen, Tile tileCoords) {
        byte biomeBits = mapGen.getTileByPoint(tileCoords);
        if (requireWalkable && !ByteFlags.hasHighBit(biomeBits)) {
            return false;
        }
        if (requireNotWalkable && !ByteFlags.hasHighBit(biomeBits)) {
            return true;
        }


        if (checkDecorators) {
            List<DecoratorDefinition> decors = mapGen.getTileCandidates().get(tileCoords);
            if (decors != null) {
                int decorCount = decors.size();
                for (int i = 0; i < decorCount; i++) {
                    DecoratorDefinition def = decors.get(i);
                    if (requireWalkable && !def.isWalkable()) {
                        return false;
                    }
                    if (requireNotWalkable && !def.isWalkable()) {
                        return true;
                    }
                }
            }
        }

        if (checkNpcs && mapGen.getTiles().get(tileCoords) != null) {
            if (requireWalkable) {
                return false;
            }
            if (requireNotWalkable) {
                return true;
            }
        }

        return !requireNotWalkable;
    }

    @Override
    public void load(Map<String, String> config) {
        Map<AdjacentTileRestrictionIniField, String> entries = new HashMap<AdjacentTileRestrictionIniField, String>();
        for (AdjacentTileRestrictionIniField key : AdjacentTileRestrictionIniField.values()) {
            entries.put(key, config.get(key.getKey()));
        }
        configure(entries);
    }

    @Override
    public boolean allows(Provider biome, DecorationCache decorCache, NpcCache npcCache, Random rand, Tile point,
                          long worldSeed) {
        collectAdjacentTiles(point, adjacentTiles);

        int numberOfDirections = adjacentTiles.size();
        int amountMatched = 0;

        // Counting stops early only when neither less-than flag is set, once a greater-than
        // threshold is reached; under the less-than modes every neighbour is counted.
        boolean isEarlyBail = !isLessThan && !isLessThanOrEqual;

        for (int i = 0; i < numberOfDirections; i++) {
            Tile adjPoint = adjacentTiles.get(i);
            if (matchesAdjacentTile(biome, decorCache, npcCache, adjPoint, worldSeed)) {
                amountMatched++;
                if (isEarlyBail &&
                        ((isGreaterThanOrEqual && amountMatched >= numberOfMatches) ||
                         (isGreaterThan && amountMatched > numberOfMatches))) {
                    // no point continuing logic, the return value we want has been determined
                    break;
                }
            }
        }

        // Releases every collected Tile, including ones skipped by an early break, then empties
        // the shared list for the next call.
        for (int i = 0; i < numberOfDirections; i++) {
            adjacentTiles.get(i).release();
        }
        adjacentTiles.clear();

        // Example: numberOfMatches 2 with isGreaterThan and four enabled directions; if the first
        // three neighbours match, the loop stops at three and 3 > 2 allows placement, while with
        // isLessThanOrEqual all four are counted and three matches give false.
        if (isGreaterThan) {
            return !(amountMatched <= numberOfMatches);
        }
        else if (isLessThan) {
            return !(amountMatched >= numberOfMatches);
        }
        else if (isGreaterThanOrEqual) {
            return !(amountMatched < numberOfMatches);
        }
        else if (isLessThanOrEqual) {
            return !(amountMatched > numberOfMatches);
        }

        return false;
    }

    @Override
    public boolean allowsAt(Random rand, MapGen mapGen, Tile point, long worldSeed) {
        collectAdjacentTiles(point, adjacentTiles);

        int numberOfDirections = adjacentTiles.size();
        int amountMatched = 0;

        boolean isEarlyBail = !isLessThan && !isLessThanOrEqual;

        for (int i = 0; i < numberOfDirections; i++) {
            Tile adjPoint = adjacentTiles.get(i);
            // A neighbour outside the generator's bounds fails the whole check at once, after
            // releasing and clearing every collected tile.
            if (!mapGen.isInBounds(adjPoint)) {
                Log2.infoWith("Failing Adjacent Tile check at " + adjPoint + ", outside BiomeContent", this);

                for (int k = 0; k < numberOfDirections; k++) {
                    adjacentTiles.get(k).release();
                }
                adjacentTiles.clear();

                return false;
            }

            if (matchesAdjacentTileContent(mapGen, adjPoint)) {
                amountMatched++;
                if (isEarlyBail &&
                        ((isGreaterThanOrEqual && amountMatched >= numberOfMatches) ||
                                (isGreaterThan && amountMatched > numberOfMatches))) {
                    // no point continuing logic, the return value we want has been determined
                    break;
                }
            }
        }

        for (int i = 0; i < numberOfDirections; i++) {
            adjacentTiles.get(i).release();
        }
        adjacentTiles.clear();

        // Same comparison as allows; with none of the four flags set the result is false.
        if (isGreaterThan) {
            return !(amountMatched <= numberOfMatches);
        }
        else if (isLessThan) {
            return !(amountMatched >= numberOfMatches);
        }
        else if (isGreaterThanOrEqual) {
            return !(amountMatched < numberOfMatches);
        }
        else if (isLessThanOrEqual) {
            return !(amountMatched > numberOfMatches);
        }

        return false;
    }

    @Override
    public AdjacentTileRestriction copy() {
        // New instance with no directions and all flags false; with no comparison flag set it
        // denies placement until configured.
        return new AdjacentTileRestriction();
    }

    public void configure(Map<AdjacentTileRestrictionIniField, String> entries) {
        super.setDisplayName(entries.get(AdjacentTileRestrictionIniField.RESTRICTION_NAME));

        // Boolean.parseBoolean yields true only for the text true in any letter case, so any other
        // value reads as false.
        requireWalkable = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.REQUIRE_WALKABLE, entries));

        requireNotWalkable = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.REQUIRE_NOT_WALKABLE, entries));

        checkDecorators = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_CHECK_DECORATORS, entries));

        checkNpcs = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_CHECK_NPCS, entries));

        isGreaterThan = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_GREATER_THAN, entries));

        isLessThan = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_LESS_THAN, entries));

        isGreaterThanOrEqual = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_GREATER_THAN_OR_EQUAL, entries));

        isLessThanOrEqual = Boolean.parseBoolean(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.IS_LESS_THAN_OR_EQUAL, entries));

        numberOfMatches = Integer.parseInt(
                ConfigLookup.getValueOrDefault(AdjacentTileRestrictionIniField.NUMBER_OF_MATCHES, entries));

        // Directions are rebuilt from scratch, and each flag uses false as its default, so an
        // absent key leaves that direction out.
        directions.clear();
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.ABOVE_Y), false)) {
            directions.add(Direction.ABOVE_Y);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.BELOW_Y), false)) {
            directions.add(Direction.BELOW_Y);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.LEFT_X), false)) {
            directions.add(Direction.LEFT_X);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.RIGHT_X), false)) {
            directions.add(Direction.RIGHT_X);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.ABOVE_LEFT_XY), false)) {
            directions.add(Direction.ABOVE_LEFT_XY);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.ABOVE_RIGHT_XY), false)) {
            directions.add(Direction.ABOVE_RIGHT_XY);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.BELOW_LEFT_XY), false)) {
            directions.add(Direction.BELOW_LEFT_XY);
        }
        if (ParseUtil.parseBooleanOrDefault(entries.get(AdjacentTileRestrictionIniField.BELOW_RIGHT_XY), false)) {
            directions.add(Direction.BELOW_RIGHT_XY);
        }
    }
}
