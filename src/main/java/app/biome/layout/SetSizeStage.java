/*
 * Gives each unsized biome of one grid node a radius from the free space around it. onStart
 * collects the node's biomes, which are copies from an unsaved group plus supplier biomes on other
 * tiles, and its direct neighbors' biomes. step walks the node's list once and replaces each biome
 * whose value is 0 or less with a sized snapshot. complete wraps the list in a group kept in
 * regionByNode, where onStart for later nodes finds it, until saveResults writes it to the region
 * populator.
 */
package app.biome.layout;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileGroup;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.state.WorldRandom;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import app.world.populate.GeneratorProviders;
import app.world.populate.Populator;
import app.world.populate.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetSizeStage extends AbstractJob {


    /**
     * Index of the next biome step examines; onStart resets it to 0.
     */
    private int cursor;
    private final List<GridPoint> neighbors = new ArrayList<>();
    private final MapRegistry mapRegistry;
    private final Supplier<List<TileSnapshot>> biomeSupplier;

    private final int minRadius;
    private final int maxRadius;
    private final boolean useLargestRadius;

    /**
     * The node's biomes, replaced one by one as step sizes them; adjacentBiomes holds the
     * neighbors' biomes and is only read for gap checks.
     */
    private final List<TileSnapshot> biomes;

    private final List<TileSnapshot> adjacentBiomes;

    /**
     * Finished groups kept across nodes until saveResults; regionByNode gives onStart lookup by
     * key.
     */
    private final List<TileGroup> biomeRegions;

    private final Map<GridPoint, TileGroup> regionByNode;

    public SetSizeStage(MapRegistry config, Supplier<List<TileSnapshot>> biomeSupplier, GeneratorProviders providers) {
        super(TileStage.STAGE_TWO_SET_SIZE, providers);
        this.mapRegistry = config;
        this.biomeSupplier = biomeSupplier;
        this.minRadius = config.getInt(GeneratorSetting.MIN_BIOME_RADIUS);
        this.maxRadius = config.getInt(GeneratorSetting.MAX_BIOME_RADIUS);
        this.useLargestRadius = config.getBoolean(GeneratorSetting.IS_USE_LARGEST_BIOME_RADIUS);
        this.biomes = new ArrayList<TileSnapshot>();
        this.adjacentBiomes = new ArrayList<TileSnapshot>();
        this.biomeRegions = new ArrayList<TileGroup>();
        this.regionByNode = new HashMap<GridPoint, TileGroup>();
    }

    private void releaseBiomes() {
        int size = biomes.size();
        for (int i = 0; i < size; i++) {
            final TileSnapshot biome = biomes.get(i);
            biome.recycle();
        }
        biomes.clear();
        size = adjacentBiomes.size();
        for (int i = 0; i < size; i++) {
            final TileSnapshot biome = adjacentBiomes.get(i);
            biome.recycle();
        }
        adjacentBiomes.clear();
    }

    private void releaseRegions() {
        int size = biomeRegions.size();
        for (int i = 0; i < size; i++) {
            biomeRegions.get(i).recycle();
        }
        biomeRegions.clear();
        regionByNode.clear();
    }

    /**
     * Because sized snapshots replace the old ones in biomes, each gap is measured against the
     * list as it stands at that point in the pass.
     */
    private double findRadius(Tile startPos) {
        return AbstractJob.minGap(startPos, biomes, adjacentBiomes, minRadius);
    }


    @Override
    public void complete() {
        // The group is built before releaseBiomes recycles the snapshots in biomes.
        final TileGroup regions = TileGroup.obtain(getKey(), biomes);
        biomeRegions.add(regions);
        regionByNode.put(regions.getKey(), regions);
        releaseKey();
        // Return all tiles of any size to pool
        // but keep metadata in cache
        releaseBiomes();
    }

    @Override
    public boolean isCompleted() {
        return !biomeRegions.isEmpty();
    }

    @Override
    public void saveResults() {
        final int size = biomeRegions.size();
        if (size > 0) {
            final Populator<List<TileSnapshot>> populator = getConfig().getRegionPopulator();
            for (int i = 0; i < size; i++) {
                final TileGroup tiles = biomeRegions.get(i);
                populator.populate(tiles.getKey(), tiles.getTiles());
            }
        }
        releaseRegions();
    }


    @Override
    public boolean step(WorldRandom random) {
        // Nothing is left to size.
        if (cursor >= biomes.size()) {
            return true;
        }
        boolean isCompleted = true;
        // The loop has no early exit, so cursor reaches the list size and step returns true.
        for (; cursor < biomes.size(); ++cursor) {
            final TileSnapshot a = biomes.get(cursor);
            if (a.getValue() <= 0) {
                // Run size calc and set center position
                final Tile start = a.getPos();
                final double predictedSize = findRadius(start);
                int biomeRadius = -1;
                boolean isPlaced = false;
                // A gap equal to minRadius counts as no room here, unlike the bridge check in
                // ConnectBiomesStage; such a biome keeps radius -1.
                if (!(predictedSize <= minRadius)) {
                    final int predictedRadius = (int) Math.floor(predictedSize);
                    // Example: gap 12.7 with maxRadius 10 floors to 12 and is capped to 10.
                    biomeRadius = Math.min(predictedRadius, maxRadius);
                    if (useLargestRadius) {
                        // Already the max radius
                    } else {
                        // Random larger than minRadius
                        if (biomeRadius > minRadius) {
                            // nextInt excludes its bound, so min 4 and radius 10 call nextInt(6)
                            // for 4 to 9.
                            biomeRadius = minRadius + random.getMapRandom().nextInt(biomeRadius - minRadius);
                        } else {
                            biomeRadius = minRadius;
                        }
                    }
                    isPlaced = true;
                }
                // The sixth flag is set when no radius fit; the old snapshot is recycled and the
                // new one takes its slot.
                final TileSnapshot sized = TileSnapshot.createAt(start, a.getZ(), biomeRadius, a.getName(), false, !isPlaced, false);
                a.recycle();
                biomes.set(cursor, sized);
            }
        }
        // Fail on step completion if calculations couldn't complete
        return cursor < biomes.size() ? false : isCompleted;
    }

    @Override
    protected void reset() {
        releaseBiomes();
    }

    @Override
    protected void onStart() {

        final GridPoint key = getKey();

        // Tiles of unsaved copies, so a supplier biome on the same tile is skipped.
        Set<Tile> seenSet = new HashSet<Tile>();

        final TileGroup keyRegions = regionByNode.get(key);
        if (null != keyRegions) {
            final List<TileSnapshot> startRegions = keyRegions.getTiles();
            final int size = startRegions.size();
            for (int i = 0; i < size; i++) {
                final TileSnapshot region = startRegions.get(i);
                // Add all biomes, even if root.
                biomes.add(region.copy());
                seenSet.add(region.getPos());
            }
        }
        final List<TileSnapshot> roomsStart = biomeSupplier.resolve(key);
        if (null != roomsStart) {
            final int len = roomsStart.size();
            for (int i = 0; i < len; i++) {
                final TileSnapshot box = roomsStart.get(i);
                if (!seenSet.contains(box.getPos())) {
                    biomes.add(box);
                }
            }
        }
        cursor = 0;

        // Each direct neighbor's unsaved biomes, copied, and its supplier biomes on other tiles go
        // into adjacentBiomes; every neighbor key is recycled after use and the buffer is then
        // cleared.
        key.addNeighbors(neighbors);
        int size = neighbors.size();
        for (int i = 0; i < size; i++) {
            final Set<Tile> ptSet = new HashSet<Tile>();
            final GridPoint npos = neighbors.get(i);
            final TileGroup neighborGroup = regionByNode.get(npos);
            if (null != neighborGroup) {
                final List<TileSnapshot> neighborRegions = neighborGroup.getTiles();
                final int neighborSize = neighborRegions.size();
                for (int j = 0; j < neighborSize; j++) {
                    final TileSnapshot rect = neighborRegions.get(j);
                    adjacentBiomes.add(rect.copy());
                    ptSet.add(rect.getPos());
                }
            }

            final List<TileSnapshot> nroomsIn = biomeSupplier.resolve(npos);
            if (null != nroomsIn) {
                final int len = nroomsIn.size();
                for (int j = 0; j < len; j++) {
                    final TileSnapshot box = nroomsIn.get(j);
                    if (!ptSet.contains(box.getPos())) {
                        adjacentBiomes.add(box);
                    }

                }
            }

            npos.recycle();
        }
        neighbors.clear();
    }

}
