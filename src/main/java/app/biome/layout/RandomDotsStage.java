package app.biome.layout;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileGroup;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.state.WorldRandom;
import app.world.config.GeneratorSetting;
import app.world.config.MapConfig;
import app.world.config.MapRegistry;
import app.world.populate.GeneratorProviders;
import app.world.populate.Populator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One-shot stage that seeds a node's 64 by 64 tile cell with biome dots. When a fixed biome is set it
 * adds one fixed dot, then it adds distinct random dots up to a count drawn between the configured
 * minimum and maximum.
 */
public class RandomDotsStage extends AbstractJob {
    
    private static final Tile DOT_SIZE = Tile.of(32,32);


    private final List<TileSnapshot> regions;
    private final Set<Tile> seen;
    private final List<Tile> points;

    private final List<TileGroup> clusters;

    private final int minBiomes;
    private final int maxBiomes;

    private final MapRegistry mapRegistry;

    public RandomDotsStage(MapRegistry config, GeneratorProviders providers) {
        super(TileStage.STAGE_ONE_RANDOM_DOTS, providers);
        this.mapRegistry = config;
        this.regions = new ArrayList<TileSnapshot>();
        this.seen = new HashSet<Tile>();
        this.points = new ArrayList<Tile>();

        this.clusters = new ArrayList<TileGroup>();
        this.minBiomes = config.getInt(GeneratorSetting.MIN_BIOME_PER_CHUNK);
        this.maxBiomes = config.getInt(GeneratorSetting.MAX_BIOME_PER_CHUNK);
    }

    private void releaseClusters() {
        final int size = clusters.size();
        for (int i = 0; i < size; i++) {
            final TileGroup bounds = clusters.get(i);
            bounds.recycle();
        }
        clusters.clear();
    }

    private void releaseRegions() {
        final int size = regions.size();
        for (int i = 0; i < size; i++) {
            final TileSnapshot snapshot = regions.get(i);
            snapshot.recycle();
        }
        regions.clear();
    }

    @Override
    public void complete() {
        // The group is built before releaseRegions recycles the working snapshots and empties the
        // list.
        final TileGroup regions = TileGroup.obtain(getKey(), this.regions);
        clusters.add(regions);
        releaseKey();

        // No longer need them, reset
        releaseRegions();
    }

    @Override
    public boolean isCompleted() {
        // Completed once at least one cluster is held. saveResults empties the list again.
        return !clusters.isEmpty();
    }

    @Override
    public void saveResults() {
        // Each held cluster goes back to the region populator under its own key before being
        // recycled.
        final int size = clusters.size();
        if (size > 0) {
            final Populator<List<TileSnapshot>> populator = getConfig().getRegionPopulator();
            for (int i = 0; i < size; i++) {
                final TileGroup tiles = clusters.get(i);
                populator.populate(tiles.getKey(), tiles.getTiles());
            }
        }
        releaseClusters();
    }

    @Override
    public boolean step(WorldRandom random) {
        final GridPoint key = getKey();
        // The long multiply keeps large node coordinates from overflowing int. A key x of 3 gives
        // startX 192.
        final long startX = key.getX() * 64L;
        final long startY = key.getY() * 64L;
        final long z = key.getZ();

        final MapConfig config = mapRegistry.getConfig(key);
        boolean addRandomDots = true;
        if (null != config) {
            if (config.hasFixedBiome()) {
                // Any non-positive configured radius becomes -1.
                final int radius = config.getRadius() <= 0 ? -1 : config.getRadius();
                final String name = null == config.getBiomeName() || config.getBiomeName().isEmpty()
                        ? null
                        : config.getBiomeName();
                // The fixed dot sits at a fixed offset of 32,32 from the cell origin, so key (1,2)
                // puts it at (96,160).
                final Tile pos = Tile.of(startX + DOT_SIZE.getX(), startY + DOT_SIZE.getY());
                regions.add(TileSnapshot.createAt(pos, z, radius, name, false, false, false));
                // seen and points get a copy, because every tile in points is released at the end
                // of the step while pos itself goes to the snapshot.
                final Tile copy = pos.copy();
                seen.add(copy);
                points.add(copy);
            }
            addRandomDots = config.hasRandomBiomes();
        }

        // Add optional new nodes
        int numAdd = 0;
        if (addRandomDots) {
            if (maxBiomes == minBiomes) {
                numAdd = minBiomes;
            } else {
                // The count includes both bounds: min 2 and max 5 call nextInt(4), giving 2 to 5.
                // A fixed dot already in regions counts toward it.
                numAdd = minBiomes + random.getMapRandom().nextInt((maxBiomes - minBiomes) + 1);
            }
            // Taken positions are rerolled, so this ends only while numAdd is at most the 4096
            // distinct positions in the cell.
            while (regions.size() < numAdd) {
                final Tile pos = Tile.of(startX + random.getMapRandom().nextInt(64), startY + random.getMapRandom().nextInt(64));
                if (seen.contains(pos)) {
                    // Already taken, roll again
                    pos.release();
                    continue;
                }
                seen.add(pos);
                points.add(pos);
                regions.add(TileSnapshot.createAt(pos, z, -1, null, false, false, false));
            }
        }


        // seen holds the same tile objects as points, so releasing through points once and then
        // clearing both avoids a double release.
        final int size = points.size();
        for (int i = 0; i < size; i++) {
            points.get(i).release();
        }
        points.clear();
        seen.clear();

        // One shot
        return true;
    }

    @Override
    protected void reset() {
        releaseRegions();
        releaseClusters();
    }

    @Override
    protected void onStart() {
        // Do nothing
    }

}
