/*
 * Builds routing queries for characters on a tile grid. The constructor builds one set of search
 * engines and path conditions from the world caches and settings, and each method combines them
 * per call. Tile-gathering methods flood-fill from a start tile through a RecordingCheck and
 * return what it collected. Route methods create PossiblePlan searches toward a target or its
 * neighbour tiles, and bundle several of them into a CompositePlan. Tile-finding methods run the
 * primary TileSearch with a goal check and return the tile it reaches, or a fallback tile.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.creature.CharacterDefinition;
import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import npc.ScriptedNpc;
import app.path.check.AllOfCheck;
import app.path.check.ChunkPathCheck;
import app.path.check.MetadataCheck;
import app.path.check.RecordingCheck;
import app.path.check.RejectAllCheck;
import app.path.check.TagCheck;
import app.path.check.ThresholdCheck;
import app.path.plan.CompositePlan;
import app.path.plan.PossiblePlan;
import app.path.walk.WalkFactory;
import app.pathing.MoveRule;
import app.pathing.astar.PathFinderFactory;
import app.pathing.condition.CombinedCondition;
import app.pathing.condition.EntityClearCondition;
import app.pathing.condition.FlowTileCondition;
import app.pathing.condition.NpcWalkCondition;
import app.pathing.condition.PathCondition;
import app.pathing.condition.RadiusFilter;
import app.pathing.condition.ReachabilityFilter;
import app.pathing.condition.ReachableCondition;
import app.pathing.condition.SightCondition;
import app.pathing.flood.TileSearch;
import app.pool.ObjectPool;
import app.query.filter.CompoundOperator;
import app.util.log.Log2;
import entity.CharacterBase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathFinder {
    /**
     * Shared by every instance and handed out by getTileBuffer; each gathering method wraps it in
     * a fresh RecordingCheck instead of using it directly.
     */
    private static final RejectAllCheck tileBuffer = new RejectAllCheck();
    /**
     * The two boolean flags differ between these three filters, and findTileNearPoint chooses one
     * of them from its checkCorners and considerEntities arguments.
     */
    private static final ChunkPathCheck openFilter = new ChunkPathCheck(true, false);
    private static final ChunkPathCheck openAndCornerFilter = new ChunkPathCheck(true, true);
    private static final ChunkPathCheck cornerFilter = new ChunkPathCheck(false, true);
    /**
     * Pooled 4-slot arrays used as scratch space for the cardinal neighbours. reset does nothing,
     * so an acquired array can still hold tiles from an earlier call; callers overwrite every slot
     * they read first.
     */
    private static final ObjectPool<Tile[]> smallTilePool = new ObjectPool<Tile[]>() {
        @Override
        protected Tile[] create() {
            return new Tile[4];
        }

        @Override
        protected void reset(Tile[] tiles) {}
    };
    /**
     * Pooled 8-slot arrays for the cardinal plus diagonal neighbours, with the same stale-contents
     * rule as the small pool.
     */
    private static final ObjectPool<Tile[]> largeTilePool = new ObjectPool<Tile[]>() {
        @Override
        protected Tile[] create() {
            return new Tile[8];
        }

        @Override
        protected void reset(Tile[] tiles) {
        }
    };

    private final PathFinderFactory nodeSearch;
    private final WalkFactory locator;
    /**
     * The two TileSearch instances share the configured radius and differ only in the boolean
     * flag. Gathering and tile-finding methods use primarySearch or secondarySearch according to
     * their purpose.
     */
    private final TileSearch primarySearch;
    private final TileSearch secondarySearch;
    /**
     * primaryCost and tertiaryCost are built with identical arguments but are separate instances.
     * secondaryCost differs only in its final flag.
     */
    private final ReachabilityFilter primaryCost;
    private final ReachabilityFilter secondaryCost;
    private final ReachabilityFilter tertiaryCost;
    private final PathCondition stationaryCost;
    private final ReachableCondition rangeCost;
    private final PathCondition pathCost;
    private final PathCondition layeredPathCost;
    private final PathCondition tileCost;
    private final PathCondition distanceCost;

    public PathFinder(BiomeDatabase biomes,
                      StateCache cache,
                      BiomeSelector selector,
                      PlayerSave save,
                      NpcCache npcCache,
                      DecorationCache decorationCache,
                      GameSettings settings) {
        // MAX_BFS_TILE_RADIUS bounds both TileSearch instances built below.
        int maxRadius = settings.getInt(GameSetting.MAX_BFS_TILE_RADIUS);
        nodeSearch = new PathFinderFactory();
        locator = new WalkFactory();
        primarySearch = new TileSearch(maxRadius, true);
        secondarySearch = new TileSearch(maxRadius, false);
        primaryCost = new ReachabilityFilter(biomes, save, npcCache, decorationCache, cache, false);
        secondaryCost = new ReachabilityFilter(biomes, save, npcCache, decorationCache, cache, true);
        tertiaryCost = new ReachabilityFilter(biomes, save, npcCache, decorationCache, cache, false);
        stationaryCost = new SightCondition(biomes, decorationCache);
        rangeCost = new ReachableCondition(biomes, decorationCache, save, npcCache);
        pathCost = new NpcWalkCondition(biomes, save, npcCache, decorationCache, false, settings);
        layeredPathCost = new NpcWalkCondition(biomes, save, npcCache, decorationCache, true, settings);
        tileCost = new FlowTileCondition(biomes, decorationCache, settings);
        distanceCost = new EntityClearCondition(decorationCache);
    }

    public static RejectAllCheck getTileBuffer() {
        return tileBuffer;
    }

    /**
     * Collects tiles within distance of start that pass tileCost. The search result itself is
     * discarded and only the recorded tiles are returned.
     */
    public List<Tile> findTilesInRange(GameSession2<?> session, Tile start, long seed, double distance) {
        RecordingCheck moveCost = new RecordingCheck(tileBuffer);
        RadiusFilter distanceCheck = new RadiusFilter(start, distance);
        CombinedCondition combinedCost = new CombinedCondition(distanceCheck, tileCost);
        // The step limit is the distance plus one, truncated: a distance of 3.7 gives (int) 4.7 =
        // 4, and a distance of 0 gives 1.
        Tile result = secondarySearch.findPathLimited(session, combinedCost, moveCost, null, start, seed, (int) ((distance / 1d) + 1), true);
        // The returned tile is released because only the recording matters here; a null result
        // still leaves the recorded list usable.
        if (result != null) {
            result.release();
        }
        return moveCost.getVisited();
    }

    /**
     * A tile passes if it lies within the radius AND satisfies either stationaryCost or
     * distanceCost. Unlike findTilesInRange, no step limit is passed.
     */
    public List<Tile> findTilesAlongRays(GameSession2<?> session, Tile start, long seed, double distance) {
        RecordingCheck moveCost = new RecordingCheck(tileBuffer);
        RadiusFilter distanceCheck = new RadiusFilter(start, distance);
        CombinedCondition clearOrBlocked = new CombinedCondition(stationaryCost, distanceCost, CompoundOperator.OR);
        CombinedCondition combined = new CombinedCondition(distanceCheck, clearOrBlocked, CompoundOperator.AND);
        Tile result = secondarySearch.findPath(session, combined, moveCost, null, start, seed);
        if (result != null) result.release();
        return moveCost.getVisited();
    }

    /**
     * Like findTilesAlongRays, but every tile must satisfy stationaryCost itself; the distanceCost
     * alternative is not allowed.
     */
    public List<Tile> findAdjacentTiles(GameSession2<?> session, Tile start, long seed, double distance) {
        RecordingCheck moveCost = new RecordingCheck(tileBuffer);
        RadiusFilter distanceCheck = new RadiusFilter(start, distance);
        CombinedCondition combinedCost = new CombinedCondition(distanceCheck, stationaryCost);
        Tile result = secondarySearch.findPath(session, combinedCost, moveCost, null, start, seed);
        if (result != null) result.release();
        return moveCost.getVisited();
    }

    /**
     * Delegates to the walk factory using the stationaryCost condition, and returns whatever point
     * walkLine produces for the given range.
     */
    public WorldPoint findRouteBetween(CharacterBase entity, WorldPoint start, WorldPoint target, long seed, double range) {
        return locator.walkLine(entity, stationaryCost, start, target, seed, range);
    }

    public TileSearch getSecondarySearch() {
        return secondarySearch;
    }

    public PathCondition getDistanceCost() {
        return distanceCost;
    }

    public WalkFactory getLocator() {
        return locator;
    }

    /**
     * Plans a route from start to a tile next to end rather than onto end itself. expandRadius
     * chooses 4 or 8 neighbours, and navigateWithLayered chooses between the two NpcWalkCondition
     * variants.
     */
    public PossiblePlan buildLayeredRoute(GameSession2<?> session, CharacterBase entity, Tile start, Tile end, long seed, boolean expandRadius, boolean navigateWithLayered) {
        Tile[] neighborBuffer;
        ObjectPool<Tile[]> bufferPool;
        int directionCount;
        if (expandRadius) {
            directionCount = 8;
            neighborBuffer = largeTilePool.acquire();
            bufferPool = largeTilePool;
        } else {
            directionCount = 4;
            neighborBuffer = smallTilePool.acquire();
            bufferPool = smallTilePool;
        }
        //Default tiles
        neighborBuffer[0] = end.left();
        // Slot order is left, right, up, down, then the four diagonals. The diagonal slots are
        // only filled when the 8-slot buffer is in use.
        neighborBuffer[1] = end.right();
        neighborBuffer[2] = end.up();
        neighborBuffer[3] = end.down();
        if (expandRadius) {
            neighborBuffer[4] = end.upLeft();
            neighborBuffer[5] = end.upRight();
            neighborBuffer[6] = end.downLeft();
            neighborBuffer[7] = end.downRight();
        }
        // Holds the index of the neighbour equal to start, or -1 when start is not adjacent to
        // end.
        int match = -1;
        //Check whether start is already one of the neighbours
        for (int i = 0; i < directionCount; i++) {
            Tile goal = neighborBuffer[i];
            if (start.equals(goal)) {
                match = i;
                break;
            }
        }
        PathCondition cost;
        if (navigateWithLayered) {
            cost = layeredPathCost;
        } else {
            cost = pathCost;
        }
        // When start is already a neighbour, only a single search onto that tile is created. The
        // other neighbour tiles are released first, so that only the matched tile stays in use.
        if (match > -1) {
            Tile cell = neighborBuffer[match];
            for (int i = 0; i < directionCount; i++) {
                if (match != i) {
                    neighborBuffer[i].release();
                }
            }
            bufferPool.release(neighborBuffer);
            return nodeSearch.createSearch(session, cost, entity, start, cell, seed);
        }
        // Otherwise one search is created per neighbour. Those tiles go to the searches and are
        // not released here; only the array is returned to its pool.
        PossiblePlan[] routes = new PossiblePlan[directionCount];
        for (int i = 0; i < directionCount; i++) {
            Tile target = neighborBuffer[i];
            routes[i] = nodeSearch.createSearch(session, cost, entity, start, target, seed);
        }
        bufferPool.release(neighborBuffer);
        return new CompositePlan(routes);
    }

    public PathCondition getPathCost() {
        return pathCost;
    }

    /**
     * Routes directly onto tile rather than next to it, always using the non-layered pathCost.
     */
    public PossiblePlan findRouteForTile(GameSession2<?> session, CharacterBase entity, Tile start, Tile tile, long seed) {
        return nodeSearch.createSearch(session, pathCost, entity, start, tile, seed);
    }

    /**
     * Always creates eight searches, one per surrounding tile, with no adjacency shortcut and no
     * pooled buffer; powerful and timeout are passed through unchanged.
     */
    public PossiblePlan findRoutesForNeighbours(GameSession2<?> session, CharacterBase entity, Tile start, Tile target, long seed, boolean powerful, long timeout) {
        PossiblePlan[] routes = new PossiblePlan[8];
        boolean respectClearance;
        // Clearance is respected only when entity is non-null and its owner has a registered
        // definition that is visible. The inverted flag passed below is therefore true for a null
        // entity, an unknown owner or an invisible definition.
        if (entity != null) {
            CharacterDefinition definition = session.getNpcState().getCharacterRegistry().getCharacter(entity.getOwnerName());
            if (definition != null) {
                respectClearance = definition.isVisible();
            } else {
                respectClearance = false;
            }
        } else {
            respectClearance = false;
        }
        routes[0] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.left(), seed, powerful, !respectClearance, timeout);
        routes[1] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.right(), seed, powerful, !respectClearance, timeout);
        routes[2] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.up(), seed, powerful, !respectClearance, timeout);
        routes[3] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.down(), seed, powerful, !respectClearance, timeout);
        routes[4] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.upLeft(), seed, powerful, !respectClearance, timeout);
        routes[5] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.upRight(), seed, powerful, !respectClearance, timeout);
        routes[6] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.downLeft(), seed, powerful, !respectClearance, timeout);
        routes[7] = nodeSearch.createSearchWithOptions(session, pathCost, entity, start, target.downRight(), seed, powerful, !respectClearance, timeout);
        return new CompositePlan(routes);
    }

    public ReachabilityFilter getPrimaryCostFunction() {
        return primaryCost;
    }

    public ReachableCondition getRangeCost() {
        return rangeCost;
    }

    public ReachabilityFilter getSecondaryCostFunction() {
        return secondaryCost;
    }

    public PathCondition getStationaryCost() {
        return stationaryCost;
    }

    /**
     * Same neighbour logic as buildLayeredRoute, but every search uses primaryCost, and checkAll
     * chooses between 4 and 8 neighbours.
     */
    public PossiblePlan findRouteForSingle(GameSession2<?> session, CharacterBase entity, Tile start, Tile target, long seed, boolean checkAll) {
        Tile[] neighborBuffer;
        ObjectPool<Tile[]> bufferPool;
        int directionCount;
        if (checkAll) {
            directionCount = 8;
            neighborBuffer = largeTilePool.acquire();
            bufferPool = largeTilePool;
        } else {
            directionCount = 4;
            neighborBuffer = smallTilePool.acquire();
            bufferPool = smallTilePool;
        }
        //Default tiles
        neighborBuffer[0] = target.left();
        neighborBuffer[1] = target.right();
        neighborBuffer[2] = target.up();
        neighborBuffer[3] = target.down();
        if (checkAll) {
            neighborBuffer[4] = target.upLeft();
            neighborBuffer[5] = target.upRight();
            neighborBuffer[6] = target.downLeft();
            neighborBuffer[7] = target.downRight();
        }
        int cheapestNeighbour = -1;
        //Check whether start is already one of the neighbours
        for (int i = 0; i < directionCount; i++) {
            Tile goal = neighborBuffer[i];
            if (start.equals(goal)) {
                cheapestNeighbour = i;
                break;
            }
        }
        // Adjacent start: release the unused neighbours and the array, then search onto the
        // matching neighbour only.
        if (cheapestNeighbour > -1) {
            Tile cell = neighborBuffer[cheapestNeighbour];
            for (int i = 0; i < directionCount; i++) {
                if (cheapestNeighbour != i) {
                    neighborBuffer[i].release();
                }
            }
            bufferPool.release(neighborBuffer);
            // The same search call as the general case, just for the one tile already next to
            // start.
            return nodeSearch.createSearch(session, primaryCost, entity, start, cell, seed);
        }
        PossiblePlan[] routes = new PossiblePlan[directionCount];
        for (int i = 0; i < directionCount; i++) {
            Tile next = neighborBuffer[i];
            routes[i] = nodeSearch.createSearch(session, primaryCost, entity, start, next, seed);
        }
        bufferPool.release(neighborBuffer);
        return new CompositePlan(routes);
    }

    /**
     * Fixed order in which findRoutesForTraits visits candidate directions, so its CompositePlan
     * entries follow this order rather than HashSet iteration order.
     */
    private static final List<Direction> directions;

    static {
        List<Direction> d = new ArrayList<>();
        d.add(Direction.LEFT_X);
        d.add(Direction.RIGHT_X);
        d.add(Direction.ABOVE_Y);
        d.add(Direction.BELOW_Y);
        d.add(Direction.ABOVE_LEFT_XY);
        d.add(Direction.ABOVE_RIGHT_XY);
        d.add(Direction.BELOW_LEFT_XY);
        d.add(Direction.BELOW_RIGHT_XY);
        directions = Collections.unmodifiableList(d);
    }

    /**
     * Limits the candidate neighbours to the sides allowed by the decorator's render flags; when
     * no flag restricts rendering, it falls back to findRouteForSingle.
     */
    public PossiblePlan findRoutesForTraits(GameSession2<?> session, CharacterBase entity, DecoratorDefinition info, Tile start, Tile target, long seed, boolean checkAll) {
        //No render restriction: route to any neighbour
        if (!info.isOnlyRenderIfAny()) {
            return findRouteForSingle(session, entity, start, target, seed, checkAll);
        }
        //Else get a set of directions that are available
        Set<Direction> includedDirections = new HashSet<>();
        // Each flag adds the set DecoratorDefinition gives for that side. With checkAll, it also
        // adds the two diagonals on that side. Flags accumulate, and duplicates collapse in the
        // set.
        if (info.isOnlyRenderIfAbove()) {
            includedDirections.addAll(DecoratorDefinition.getNotBelowDirections());
            if (checkAll) {
                includedDirections.add(Direction.ABOVE_LEFT_XY);
                includedDirections.add(Direction.ABOVE_RIGHT_XY);
            }
        }
        if (info.isOnlyRenderIfBelow()) {
            includedDirections.addAll(DecoratorDefinition.getNotAboveDirections());
            if (checkAll) {
                includedDirections.add(Direction.BELOW_LEFT_XY);
                includedDirections.add(Direction.BELOW_RIGHT_XY);
            }
        }
        if (info.isOnlyRenderIfLeft()) {
            includedDirections.addAll(DecoratorDefinition.getNotRightDirections());
            if (checkAll) {
                includedDirections.add(Direction.ABOVE_LEFT_XY);
                includedDirections.add(Direction.BELOW_LEFT_XY);
            }
        }
        if (info.isOnlyRenderIfRight()) {
            includedDirections.addAll(DecoratorDefinition.getNotLeftDirections());
            if (checkAll) {
                includedDirections.add(Direction.ABOVE_RIGHT_XY);
                includedDirections.add(Direction.BELOW_RIGHT_XY);
            }
        }
        //Get a route for each direction
        PossiblePlan[] routes = new PossiblePlan[includedDirections.size()];
        int idx = 0;
        // The routes array is sized to the set, and idx counts only the directions that match, so
        // each included direction from the static list gets one search onto the tile one step from
        // target.
        for (int i = 0; i < directions.size(); i++) {
            Direction direction = directions.get(i);
            if (includedDirections.contains(direction)) {
                Tile checkCell = direction.step(target);
                PossiblePlan possible = nodeSearch.createSearch(session, primaryCost, entity, start, checkCell, seed);
                routes[idx] = possible;
                idx += 1;
            }
        }
        return new CompositePlan(routes);
    }

    /**
     * Creates a single primaryCost search directly onto dest.
     */
    public PossiblePlan findRouteCardinal(GameSession2<?> session, CharacterBase entity, Tile start, Tile dest, long seed) {
        return nodeSearch.createSearch(session, primaryCost, entity, start, dest, seed);
    }

    /**
     * Targets the four tiles two steps away along each axis. For dest (5,5) these are (3,5),
     * (7,5), (5,3) and (5,7), in that order.
     */
    public PossiblePlan findRouteAroundTile(GameSession2<?> session, CharacterBase entity, Tile origin, Tile dest, long seed) {
        PossiblePlan[] routes = new PossiblePlan[4];
        routes[0] = nodeSearch.createSearch(session, primaryCost, entity, origin, Tile.of(dest.getX() - 2, dest.getY()), seed);
        routes[1] = nodeSearch.createSearch(session, primaryCost, entity, origin, Tile.of(dest.getX() + 2, dest.getY()), seed);
        routes[2] = nodeSearch.createSearch(session, primaryCost, entity, origin, Tile.of(dest.getX(), dest.getY() - 2), seed);
        routes[3] = nodeSearch.createSearch(session, primaryCost, entity, origin, Tile.of(dest.getX(), dest.getY() + 2), seed);
        return new CompositePlan(routes);
    }

    /**
     * Flood-fills from target with primarySearch until the ThresholdCheck for minDist is
     * satisfied. ignoreEntities picks tertiaryCost; otherwise secondaryCost is used.
     */
    public Tile findClosestTile(GameSession2<?> session, CharacterBase entity, Tile target, long seed, double minDist, boolean ignoreEntities) {
        ThresholdCheck maxDistanceCondition = new ThresholdCheck(minDist);
        PathCondition cost = ignoreEntities ? tertiaryCost : secondaryCost;
        Tile tile = primarySearch.findPath(session, cost, maxDistanceCondition, entity, target, seed);
        // If no tile meets minDist, the check's best tile is returned instead of null.
        if (tile == null) {
            Log2.warnWith("Failed to find tile with min distance: " + minDist + ", but going with best option found", this);
            return maxDistanceCondition.getBestTile();
        }
        return tile;
    }

    /**
     * Builds the goal rule from minDist, optionally adding one ChunkPathCheck, and runs
     * primarySearch from target. considerGround picks tertiaryCost over secondaryCost.
     */
    public Tile findTileNearPoint(GameSession2<?> session, CharacterBase entity, Tile target, long seed, double minDist, boolean checkCorners, boolean considerEntities, boolean considerGround) {
        MoveRule maxDistanceCondition = new ThresholdCheck(minDist);
        // With neither flag set, the bare ThresholdCheck is the whole rule. Otherwise it is
        // wrapped with one filter in an AllOfCheck.
        if (checkCorners || considerEntities) {
            List<MoveRule> rules = new ArrayList<>();
            rules.add(maxDistanceCondition);
            // Both flags add openAndCornerFilter (true, true). checkCorners alone adds openFilter
            // (true, false). considerEntities alone adds cornerFilter (false, true).
            if (checkCorners && considerEntities) {
                rules.add(openAndCornerFilter);
            } else if (checkCorners) {
                rules.add(openFilter);
            } else if (considerEntities) {
                rules.add(cornerFilter);
            }
            maxDistanceCondition = new AllOfCheck(rules);
        }
        PathCondition cost = considerGround ? tertiaryCost : secondaryCost;
        Tile tile = primarySearch.findPath(session, cost, maxDistanceCondition, entity, target, seed);
        if (tile == null) {
            Log2.warnWith("Failed to find tile with min distance: " + minDist + ", but going with best option found", this);
            // When filters were combined, the fallback tile comes from the AllOfCheck, not from
            // the bare ThresholdCheck.
            return maxDistanceCondition.getBestTile();
        }
        return tile;
    }

    /**
     * Searches from target for a tile accepted by a TagCheck over routeTypes, always with
     * tertiaryCost. The step limit is a ScriptedNpc's priority, or -1 for any other entity,
     * including null.
     */
    public Tile findTileForPathList(GameSession2<?> session, CharacterBase entity, Tile target, long seed, List<String> routeTypes, boolean objectless) {
        if (entity != null && entity instanceof ScriptedNpc) {
            return primarySearch.findPathLimited(session, tertiaryCost, new TagCheck(routeTypes), entity, target, seed, ((ScriptedNpc) entity).getPriority(), objectless);
        } else {
            return primarySearch.findPathLimited(session, tertiaryCost, new TagCheck(routeTypes), entity, target, seed, -1, objectless);
        }
    }

    /**
     * Same limit rule as findTileForPathList, but the goal is a MetadataCheck over priorityAreas,
     * and checkAll is passed as the final search flag.
     */
    public Tile findTileForPathFlat(GameSession2<?> session, CharacterBase entity, Tile target, long seed, List<String> priorityAreas, boolean checkAll) {
        if (entity != null && entity instanceof ScriptedNpc) {
            return primarySearch.findPathLimited(session, tertiaryCost, new MetadataCheck(priorityAreas), entity, target, seed, ((ScriptedNpc) entity).getPriority(), checkAll);
        } else {
            return primarySearch.findPathLimited(session, tertiaryCost, new MetadataCheck(priorityAreas), entity, target, seed, -1, checkAll);
        }
    }
}
