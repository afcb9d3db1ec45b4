/*
 * Links the biomes around one grid node into a network of connection lines. onStart gathers the
 * node's biomes, its direct neighbors' biomes, biomes within range 2 and the stored connection
 * lines of the node and its neighbors. step joins every unlocked biome of positive radius through
 * a Network over their tiles, splits edges by inserting bridge biomes where there is room, and
 * files each resulting edge into a per-node connection set. complete turns those sets, and the
 * biome lists of nodes that got a bridge, into groups that saveResults hands to the connection and
 * region populators.
 */
package app.biome.layout;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.graph.geometry.Line;
import app.graph.spanning.Network;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileBoundsList;
import app.map.tilecache.TileGroup;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.state.WorldRandom;
import app.util.log.Log2;
import app.util2.ChunkMap;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import app.world.populate.GeneratorProviders;
import app.world.populate.Populator;
import app.world.populate.ProviderSuppliers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per node the calls run onStart, step, complete: onStart fills the working buffers, step reads
 * and extends them, and complete packs and clears them, while finished groups persist across nodes
 * until saveResults.
 */
public class ConnectBiomesStage extends AbstractJob {


    /**
     * Holds neighbor keys in onStart; each key is recycled as it is used and the list is cleared
     * before it is refilled for the range-2 lookup.
     */
    private final List<GridPoint> neighbors = new ArrayList<>();
    // Re-usable buffer holding neighbor keys for minGap lookups.
    private final List<GridPoint> scratch = new ArrayList<>();
    private final ProviderSuppliers worldAccess;

    /**
     * Connection lines per node for the current run: the stored and unsaved lines of the key and
     * its direct neighbors, plus every edge step files, all emptied by clearBuffers.
     */
    private final ChunkMap<Set<TileBounds>> connectionsByNode;
    /**
     * Biome lists per node that createBridge checks for free space and that complete packs for
     * bridged nodes; it gets the key node's biomes, range-2 nodes' biomes and every bridge.
     */
    private final ChunkMap<List<TileSnapshot>> regionsByNode;
    /**
     * Biomes of the key node; some are copies of unsaved results, others are the supplier's
     * snapshots added uncopied.
     */
    private final List<TileSnapshot> biomes;

    /**
     * Biomes of the direct neighbors; they join the Network as nodes, but the loop that fills this
     * list does not enter them into regionsByNode.
     */
    private final List<TileSnapshot> adjacentBiomes;
    /**
     * Nodes that received a bridge. The set and the list hold the same copied keys: the set
     * rejects repeats, the list keeps order for complete.
     */
    private final Set<GridPoint> queuedSet;
    private final List<GridPoint> queuedNodes;
    /**
     * Same pairing for nodes that got at least one connection line in step.
     */
    private final Set<GridPoint> connectedSet;
    private final List<GridPoint> connectedNodes;

    /**
     * Finished groups kept until saveResults; the two maps let onStart find a node's unsaved
     * results by key.
     */
    private final List<TileGroup> biomeRegions;
    private final List<TileBoundsList> connectionRegions;

    private final Map<GridPoint, TileGroup> regionByNode;
    private final Map<GridPoint, TileBoundsList> connectionByNode;

    /**
     * Bounds for bridge radii: no bridge is made when its span or the free gap at its centre is
     * below minRadius.
     */
    private final int minRadius;
    private final int maxRadius;
    /**
     * When true a bridge takes the largest radius the gap and maxRadius allow, otherwise a random
     * one from minRadius up.
     */
    private final boolean useLargestRadius;

    public ConnectBiomesStage(MapRegistry config, ProviderSuppliers worldAccess, GeneratorProviders providers) {
        super(TileStage.STAGE_THREE_CONNECT_BIOMES, providers);
        this.worldAccess = worldAccess;
        this.connectionsByNode = new ChunkMap<>();
        this.regionsByNode = new ChunkMap<>();
        this.biomes = new ArrayList<>();
        this.adjacentBiomes = new ArrayList<>();
        this.queuedSet = new HashSet<GridPoint>();
        this.queuedNodes = new ArrayList<GridPoint>();
        this.connectedSet = new HashSet<GridPoint>();
        this.connectedNodes = new ArrayList<GridPoint>();
        this.biomeRegions = new ArrayList<TileGroup>();
        this.connectionRegions = new ArrayList<TileBoundsList>();
        this.regionByNode = new HashMap<>();
        this.connectionByNode = new HashMap<>();

        this.minRadius = config.getInt(GeneratorSetting.MIN_BIOME_RADIUS);
        this.maxRadius = config.getInt(GeneratorSetting.MAX_BIOME_RADIUS);
        this.useLargestRadius = config.getBoolean(GeneratorSetting.IS_USE_LARGEST_BIOME_RADIUS);

    }

    /**
     * Recycles every finished group and empties the result lists and their lookup maps, so it
     * belongs after saveResults has written them out.
     */
    private void clearResults() {
        int size = biomeRegions.size();
        for (int i = 0; i < size; i++) {
            biomeRegions.get(i).recycle();
        }
        biomeRegions.clear();
        regionByNode.clear();

        size = connectionRegions.size();
        for (int i = 0; i < size; i++) {
            connectionRegions.get(i).recycle();
        }
        connectionRegions.clear();
        connectionByNode.clear();
    }

    /**
     * Drops the per-node working state. Snapshots in biomes and adjacentBiomes are only removed
     * from the lists, while the keys in queuedNodes and connectedNodes are recycled because they
     * are copies made by this class.
     */
    private void clearBuffers() {
        biomes.clear();
        adjacentBiomes.clear();

        connectionsByNode.clear();
        regionsByNode.clear();

        int size = queuedNodes.size();
        for (int i = 0; i < size; i++) {
            final GridPoint key = queuedNodes.get(i);
            key.recycle();
        }
        // The sets hold the same key objects as the lists, so they are emptied right after those
        // keys are recycled.
        queuedSet.clear();
        queuedNodes.clear();

        size = connectedNodes.size();
        for (int i = 0; i < size; i++) {
            final GridPoint key = connectedNodes.get(i);
            key.recycle();
        }
        connectedSet.clear();
        connectedNodes.clear();
    }

    
    /**
     * Tries to place one bridge biome on the edge between a and b and returns null when there is
     * no room. The span is the floored square root of getLength minus both radii, halved, and the
     * centre lies a's radius plus the span from the start toward the end. Example: getLength 400
     * gives 20, radii 5 and 3 give span 6, so the centre sits 11 along from the start.
     */
    private TileSnapshot createBridge(WorldRandom random, Line next, TileSnapshot a, TileSnapshot b) {
        // Size of dummy biome so that edges of both
        // circles touch the edges of the other one that it is
        // trying to connect.
        final double bridgeCircumference = (double) (int) Math.floor(Math.sqrt(next.getLength()));

        final double span = (bridgeCircumference - a.getValue() - b.getValue()) / 2.0;

        // The negated comparison also rejects a NaN span; with minRadius 4 the span of 6 from the
        // example passes.
        if (!(span >= minRadius)) {
            // Span is now smaller than required radius
            return null;
        }        

        final WorldPoint startPoint = WorldPoint.fromTile(next.getStart());
        final WorldPoint endPoint = WorldPoint.fromTile(next.getEnd());
        
        final WorldPoint dir = startPoint.directionTo(endPoint);
        final double offset = (double)a.getValue() + span;

        final WorldPoint center = WorldPoint.of(
                startPoint.getX() + (dir.getX() * offset),
                startPoint.getY() + (dir.getY() * offset));

        
        final Tile centerTile = Tile.fromWorld(center.getX(), center.getY());
        final GridPoint zoneKey = GridPoint.fromPosition(centerTile, a.getZ());
        // Now we check if the bridge has enough room to be valid...
        List<TileSnapshot> neighboringBiomes = new ArrayList<TileSnapshot>();
        // The neighbor keys are recycled once their lists are read, and scratch is cleared so the
        // next call starts empty.
        zoneKey.addNeighbors(scratch);
        int size = scratch.size();
        for (int j = 0; j < size; j++) {
            final GridPoint inner = scratch.get(j);
            // From completed rooms
            final List<TileSnapshot> neighbors = regionsByNode.get(inner);
            if (null != neighbors) {
                neighboringBiomes.addAll(neighbors);
            }
            inner.recycle();
        }
        // Remove
        scratch.clear();

        TileSnapshot bridge = null;            
        final List<TileSnapshot> nearbyBiomes = regionsByNode.get(zoneKey);
        // Free gap at the centre against biomes recorded in the centre node and its neighbors; a
        // gap exactly equal to minRadius still lets a bridge through.
        final double gap = AbstractJob.minGap(centerTile, nearbyBiomes, neighboringBiomes, minRadius);
        if (!(gap < minRadius)) {
            // Now we set a bridge radius
            final int finalRadius = Math.min((int)Math.floor(gap), maxRadius);
            int actualRadius;
            if (useLargestRadius) {
                actualRadius = finalRadius;
            } else {
                // Random larger than minRadius
                if(finalRadius > minRadius) {
                    // nextInt excludes its bound, so the result runs from minRadius to finalRadius
                    // - 1: min 4 and final 9 call nextInt(5) for 4 to 8.
                    actualRadius = minRadius + random.getMapRandom().nextInt(finalRadius - minRadius);
                } else {
                    actualRadius = minRadius;
                }               
            }
        
            // The bridge has no name, takes the current key's z and is the only snapshot here
            // created with the last flag true.
            bridge = TileSnapshot.createAt(
                centerTile,
                getKey().getZ(),
                actualRadius,
                null,
                false,
                false,
                true);
        }

        // Every temporary point and key from this call is released here whether or not a bridge
        // was made.
        startPoint.release();
        endPoint.release();
        dir.release();
        center.release();
        centerTile.release();
        zoneKey.recycle();

        return bridge;
    }

    @Override
    public void complete() {
        // connectedSet and connectedNodes are only ever added to together, so the set's size
        // equals the list's length.
        final int numberEdges = connectedSet.size();
        for (int i = 0; i < numberEdges; i++) {
            final GridPoint pos = connectedNodes.get(i);
            final Set<TileBounds> connections = connectionsByNode.get(pos);
            final TileBoundsList group = TileBoundsList.obtain(pos, connections); 
            connectionRegions.add(group);
            connectionByNode.put(group.getKey(), group);
        }

        final int numberBiomes = queuedNodes.size();
        for (int i = 0; i < numberBiomes; i++) {
            final GridPoint pos = queuedNodes.get(i);
            final List<TileSnapshot> nearbyBiomes = regionsByNode.get(pos);
            final TileGroup group = TileGroup.obtain(pos, nearbyBiomes);
            biomeRegions.add(group);
            regionByNode.put(group.getKey(), group);
        }
        clearBuffers();
        releaseKey();
    }

    @Override
    public boolean isCompleted() {
        // Both kinds of result are required, so a run that filed connections but placed no bridge
        // is not reported complete.
        return !connectionRegions.isEmpty() && !biomeRegions.isEmpty();
    }

    @Override
    public void saveResults() {
        final Populator<List<TileBounds>> connectionPop = getConfig().getConnectionPopulator();
        final Populator<List<TileSnapshot>> biomePop = getConfig().getRegionPopulator();
        final int numConnections = connectionRegions.size();
        for (int i = 0; i < numConnections; i++) {
            final TileBoundsList box = connectionRegions.get(i);
            connectionPop.populate(box.getKey(), box.getBounds());
        }
        final int numBiomes = biomeRegions.size();
        for (int i = 0; i < numBiomes; i++) {
            final TileGroup box = biomeRegions.get(i);
            biomePop.populate(box.getKey(), box.getTiles());
        }
        clearResults();
    }

    @Override
    public boolean step(WorldRandom random) {

        if (biomes.isEmpty()) {
            return true;
        }
        final GridPoint key = getKey();

        // 1). Run algorithm to connect biomes into minimum spanning tree
        final Map<Tile, TileSnapshot> lookup = new HashMap<Tile, TileSnapshot>();
        final List<Tile> nodes = new ArrayList<Tile>();

        int size = biomes.size();
        for (int i = 0; i < size; i++) {
            final TileSnapshot a = biomes.get(i);
            // Locked biomes and biomes with radius 0 or less stay out of the Network; the second
            // case is logged as an error.
            if (!a.isLocked()) {
                if (a.getValue() <= 0) {
                    Log2.errorWith("Dropping biome from stage 3 connection, even though not flagged as dropped. Radius <= 0. " + a.getPos(), this);
                } else {
                    nodes.add(a.getPos());
                    // If two biomes share a tile, the later one wins in lookup while the tile
                    // appears twice in nodes.
                    lookup.put(a.getPos(), a);
                }
            }
        }

        size = adjacentBiomes.size();
        for (int i = 0; i < size; i++) {
            final TileSnapshot a = adjacentBiomes.get(i);
            if (!a.isLocked()) {
                if (a.getValue() <= 0) {
                    Log2.errorWith("Dropping biome from ajacent stage 3 connection, even though not flagged as dropped. Radius <= 0. " + a.getPos(), this);
                } else {
                    nodes.add(a.getPos());
                    lookup.put(a.getPos(), a);
                }
            }
        }
        // 2). Take results and create connections
        final Network network2 = new Network(nodes);
        // The edges are copied into a mutable list so the loop below can remove and append edges
        // while walking it.
        final List<Line> edges = new ArrayList<Line>(network2.getEdges());

        TileSnapshot a, b;
        // edges.size() is read on every pass, so the two halves appended for a split edge are
        // visited too and can be split again.
        for (int i = 0; i < edges.size(); i++) {
            final Line next = edges.get(i);

            a = lookup.get(next.getStart());
            b = lookup.get(next.getEnd());
            // Both ends must resolve through lookup; an edge to any other tile throws.
            if (null == a || null == b) {
                throw new NullPointerException("Attempt to check segments on a biome that doesn't exist " + next);
            }
            if (a.getValue() <= 0 || b.getValue() <= 0) {
                throw new NullPointerException("Attempt to connect biomes that have <= 0 radius " + next);
            }
            final TileSnapshot dummyBiome = createBridge(random, next, a, b);
            if (null != dummyBiome) {
                // Removal shifts later edges down one slot, so i is stepped back to visit the edge
                // that now sits at this index.
                edges.remove(i);
                --i;
                // Add as dummy with radius corrected between 2 nodes
                final Line newLine1 = Line.between(next.getStart(), dummyBiome.getPos());
                final Line newLine2 = Line.between(dummyBiome.getPos(), next.getEnd());
                edges.add(newLine1);
                edges.add(newLine2);

                // Entering the bridge in lookup lets the new halves' endpoints resolve, and its
                // entry in regionsByNode lets later createBridge calls count it when measuring
                // gaps.
                lookup.put(dummyBiome.getPos(), dummyBiome);

                // Record the dummy biome under its own node
                final GridPoint centerKey = GridPoint.fromPosition(dummyBiome.getPos(), dummyBiome.getZ());
                List<TileSnapshot> nearbyBiomes = regionsByNode.get(centerKey);
                if (null == nearbyBiomes) {
                    nearbyBiomes = new ArrayList<TileSnapshot>();
                    regionsByNode.put(centerKey, nearbyBiomes);
                }
                nearbyBiomes.add(dummyBiome);
                // This first check is mainly to shortcircuit biomes connected
                // multiple times in different loops
                if (!queuedSet.contains(centerKey)) {
                    // A copy is queued because centerKey is recycled a few lines below.
                    GridPoint copy = centerKey.copy();
                    queuedNodes.add(copy);
                    queuedSet.add(copy);
                }
                centerKey.recycle();
                // Only the replaced edge is released here; the kept edges are released in the
                // filing loop below.
                next.release();
            }
        }

        // 3). calculate connection boundaries for this node
        size = edges.size();
        for (int i = 0; i < size; i++) {
            final Line next = edges.get(i);
            final GridPoint start = GridPoint.fromPosition(next.getStart(), key.getZ());
            final GridPoint end = GridPoint.fromPosition(next.getEnd(), key.getZ());
            final TileBounds line = TileBounds.createFrom(next.getStart(), next.getEnd(), key.getZ());
            // An edge touching the key node is filed only under the key; any other edge goes only
            // under its start node. Example: an edge from a neighbor into the key lands in the
            // key's set, while an edge between two neighbors lands in the first neighbor's set.
            if (start.equals(key) || end.equals(key)) {
                Set<TileBounds> connections = connectionsByNode.get(key);
                if (null == connections) {
                    connections = new HashSet<TileBounds>();
                    connectionsByNode.put(key, connections);
                }
                connections.add(line);
                // The key is copied into connectedSet and connectedNodes once, on the first edge
                // that touches it.
                if (!connectedSet.contains(key)) {
                    // Add as new biome to process.
                    final GridPoint copy = key.copy();
                    connectedSet.add(copy);
                    connectedNodes.add(copy);
                }
            } else {
                Set<TileBounds> connections = connectionsByNode.get(start);
                if (null == connections) {
                    connections = new HashSet<TileBounds>();
                    connectionsByNode.put(start, connections);
                }
                connections.add(line);
                // If neither are this node, we should add
                if (!connectedSet.contains(start)) {
                    final GridPoint startCopy = start.copy();
                    connectedSet.add(startCopy);
                    connectedNodes.add(startCopy);
                }
            }
            start.recycle();
            end.recycle();
            next.release();
        }

        return true;
    }

    @Override
    protected void reset() {
        clearBuffers();
    }

    @Override
    protected void onStart() {
        final GridPoint key = getKey();

        // A border fraction may be given which has connection points
        // 1). Border positions
        // 2). Neighboring nodes
        // 3). Quad nodes
        final List<TileBounds> tiles = worldAccess.getConnectionSupplier().resolve(key);
        if (null != tiles) {
            connectionsByNode.put(key, new HashSet<TileBounds>(tiles));
        }

        final TileBoundsList connectionsList = connectionByNode.get(key);
        if (null != connectionsList) {
            final List<TileBounds> keyBounds = connectionsList.getBounds();
            int len = keyBounds.size();

            Set<TileBounds> connectedLookup = connectionsByNode.get(key);
            if (len > 0) {
                // A fresh set is made here when the supplier returned nothing for the key.
                if (null == connectedLookup) {
                    connectedLookup = new HashSet<TileBounds>();
                    connectionsByNode.put(key, connectedLookup);
                }
                for (int i = 0; i < len; i++) {
                    final TileBounds point = keyBounds.get(i);
                    if (!connectedLookup.contains(point)) {
                        connectedLookup.add(point.copy());
                    }
                }
            }
        }
        // knownPoints records the tiles of unsaved copies so a supplier biome on the same tile is
        // skipped and the copy takes its place.
        final Set<Tile> knownPoints = new HashSet<Tile>();
        List<TileSnapshot> keyNearbyRegions = regionsByNode.get(key);
        if (null == keyNearbyRegions) {
            keyNearbyRegions = new ArrayList<TileSnapshot>();
            regionsByNode.put(key, keyNearbyRegions);
        }
        final TileGroup keyRegions = regionByNode.get(key);
        if (null != keyRegions) {
            final List<TileSnapshot> all = keyRegions.getTiles();
            final int keySize = all.size();
            for (int i = 0; i < keySize; i++) {
                // Working copy
                final TileSnapshot bounds = all.get(i).copy();
                // Each copy goes into both biomes and the key's regionsByNode list, so it joins
                // the Network and counts in bridge gap checks.
                biomes.add(bounds);
                // Array until fully expired
                keyNearbyRegions.add(bounds);
                knownPoints.add(bounds.getPos());
            }
        }
        // Serach this chunk for rooms
        final List<TileSnapshot> roomsIn = worldAccess.getRegionSupplier().resolve(key);
        if (null != roomsIn) {
            final int len = roomsIn.size();
            for (int i = 0; i < len; i++) {
                final TileSnapshot box = roomsIn.get(i);
                if (!knownPoints.contains(box.getPos())) {
                    biomes.add(box);
                    // Array until fully expired
                    keyNearbyRegions.add(box);
                }
            }
        }

        // 2).
        key.addNeighbors(neighbors);
        // Each direct neighbor gets the key's treatment: its unsaved biomes, copied, and its
        // supplier biomes on other tiles go into adjacentBiomes, and its stored and unsaved lines
        // are merged into connectionsByNode.
        int size = neighbors.size();
        for (int i = 0; i < size; i++) {
            // ptSet is made per neighbor, so tiles are only deduplicated within one node.
            final Set<Tile> ptSet = new HashSet<Tile>();
            final GridPoint npos = neighbors.get(i);
            final TileGroup neighborGroup = regionByNode.get(npos);
            if (null != neighborGroup) {
                final List<TileSnapshot> neighborRegions = neighborGroup.getTiles();
                final int neighborSize = neighborRegions.size();
                for (int j = 0; j < neighborSize; j++) {
                    // Out of bounds blocks
                    final TileSnapshot rect = neighborRegions.get(j).copy();
                    adjacentBiomes.add(rect);
                    ptSet.add(rect.getPos());
                }
            }
            // Serach this chunk for rooms
            final List<TileSnapshot> nroomsIn = worldAccess.getRegionSupplier().resolve(npos);
            if (null != nroomsIn) {
                final int len = nroomsIn.size();
                for (int j = 0; j < len; j++) {
                    final TileSnapshot box = nroomsIn.get(j);
                    if (!ptSet.contains(box.getPos())) {
                        adjacentBiomes.add(box);
                    }
                }
            }
            final List<TileBounds> pts = worldAccess.getConnectionSupplier().resolve(npos);
            if (null != pts && !pts.isEmpty()) {
                connectionsByNode.put(npos, new HashSet<TileBounds>(pts));
            }
            final TileBoundsList connectionRect = connectionByNode.get(npos);
            if (null != connectionRect) {
                List<TileBounds> connectionBorder = connectionRect.getBounds();
                int len = connectionBorder.size();
                if (len > 0) {
                    Set<TileBounds> connectedLookup2 = connectionsByNode.get(npos);
                    if (null == connectedLookup2) {
                        connectedLookup2 = new HashSet<TileBounds>();
                        connectionsByNode.put(npos, connectedLookup2);
                    }
                    for (int j = 0; j < len; j++) {
                        final TileBounds point = connectionBorder.get(j);
                        if (!connectedLookup2.contains(point)) {
                            connectedLookup2.add(point.copy());
                        }
                    }
                }
            }
            npos.recycle();
        }
        neighbors.clear();
        // 3). Nodes within range 2
        key.addNeighborsInRange(2, neighbors);
        // Biomes of these nodes go only into regionsByNode, so they count in bridge gap checks but
        // do not join the Network.
        size = neighbors.size();
        for (int i = 0; i < size; i++) {
            final Set<Tile> ptSet = new HashSet<Tile>();
            final GridPoint npos = neighbors.get(i);
            final TileGroup neighborGroup = regionByNode.get(npos);
            if (null != neighborGroup) {
                final List<TileSnapshot> neighborRegions = neighborGroup.getTiles();
                final int neighborSize = neighborRegions.size();
                // Unsaved group tiles are added as copies; supplier tiles on other positions are
                // added uncopied.
                if (neighborSize > 0) {
                    List<TileSnapshot> neighborsNeighbors = regionsByNode.get(npos);
                    if (null == neighborsNeighbors) {
                        neighborsNeighbors = new ArrayList<TileSnapshot>();
                        regionsByNode.put(npos, neighborsNeighbors);
                    }
                    for (int j = 0; j < neighborSize; j++) {
                        final TileSnapshot rect = neighborRegions.get(j);
                        ptSet.add(rect.getPos());
                        neighborsNeighbors.add(rect.copy());
                    }
                }
            }
            // Search this chunk for rooms
            final List<TileSnapshot> nroomsIn = worldAccess.getRegionSupplier().resolve(npos);
            if (null != nroomsIn) {
                List<TileSnapshot> neighborsNeighbors = regionsByNode.get(npos);
                if (null == neighborsNeighbors) {
                    neighborsNeighbors = new ArrayList<TileSnapshot>();
                    regionsByNode.put(npos, neighborsNeighbors);
                }
                final int len = nroomsIn.size();
                for (int j = 0; j < len; j++) {
                    final TileSnapshot box = nroomsIn.get(j);
                    if (!ptSet.contains(box.getPos())) {
                        neighborsNeighbors.add(box);
                    }
                }
            }
            npos.recycle();
        }
        neighbors.clear();

    }
}
