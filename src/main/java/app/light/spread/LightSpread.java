package app.light.spread;

import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.path.walk.LineWalk;
import app.pool.ObjectPool;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import world.DiscoveryMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Propagates light across a square area using collision-aware raycasting.
 *
 * <p>Each tile in the spread range is marked only if a ray from the nearest corner of the source
 * tile reaches it without being stopped by a blocker.</p>
 */
public class LightSpread {
    // --------- static ---------

    /** Radius used to calculate light spread. */
    private static final int lightRadius = GraphicsSettings.getMaxLightRadius();
    /** 2D map size used to calculate light spread. */
    private static final int lightSize = GraphicsSettings.getMaxLightRadius() * 2 + 1;
    /**
     * The mask is square, so the source sits at index lightRadius on both axes. For example,
     * radius 3 gives a 7x7 mask with the source at (3, 3).
     */
    private static final int centerX = LightSpread.lightRadius;
    private static final int centerY = LightSpread.centerX;

    private static final ObjectPool<LightSpread> pool = new ObjectPool<LightSpread>() {
        @Override
        protected LightSpread create() {
            return new LightSpread();
        }

        @Override
        protected void reset(LightSpread object) {
            // nothing special
        }
    };

    /**
     * The result comes from the pool and must be returned with release(). It keeps its own
     * position.copy() and corner points and releases them there.
     */
    public static LightSpread create(final Tile position, final long zLevel) {
        // initialize from pool
        LightSpread result = LightSpread.pool.acquire();

        // initialize data
        result.position = position.copy();
        result.zLevel = zLevel;
        // The center is the middle of the source tile, so spreadLight's candidate points are tile
        // centers. For example, tile (4, 7) gives (4.5, 7.5).
        result.center = WorldPoint.of(position.getX() * 1F + .5F, position.getY() * 1F + .5F);
        // corners of the source tile
        final double x = position.getX() * 1F;
        final double y = position.getY() * 1F;
        // List order matters only on ties. The nearest-corner search uses a strict comparison, so
        // the earlier corner wins when two are equally close.
        result.points.add(WorldPoint.of(x, y));
        result.points.add(WorldPoint.of(x + 1, y));
        result.points.add(WorldPoint.of(x, y + 1));
        result.points.add(WorldPoint.of(x + 1, y + 1));

        return result;
    }
    // --------- private ---------

    /** Position of light spread. */
    private Tile position;
    /** Center of spread. */
    private WorldPoint center;
    /** Local 2D map that represents 'discovered' tiles. */
    private final DiscoveryMap mask = new DiscoveryMap(LightSpread.lightSize);
    /** Precomputed corner world points of the source tile for ray origins. */
    private final List<WorldPoint> points = new ArrayList<>();
    /** Current Z-level of spread caster. */
    private long zLevel;

    // ------------------------------ Constructor ------------------------------

    protected LightSpread() {

    }

    /** Return to pool. */
    public void release() {
        // The corners are cleared here, so the next create() starts from an empty list rather than
        // appending four more.
        this.position.release();
        this.center.release();
        this.position = null;
        this.center = null;
        final int pointCount = this.points.size();
        for (int i = 0; i < pointCount; i++) {
            this.points.get(i).release();
        }
        this.points.clear();
        LightSpread.pool.release(this);
    }

    /**
     * Determine if the tile is within the range of the original spread center.
     *
     * @param tile
     *            the tile value
     * @return true if it was discovered otherwise false
     */
    public boolean contains(final Tile tile) {
        // The result reflects the mask from the last spreadLight call and is false for tiles
        // outside the checked offsets.
        final int dx = (int) (tile.getX() - this.position.getX());
        final int dy = (int) (tile.getY() - this.position.getY());
        if (dx < -LightSpread.lightRadius || dx > LightSpread.lightRadius || dy < -LightSpread.lightRadius
            || dy > LightSpread.lightRadius) {
            return false;
        }
        return this.mask.isDiscovered(LightSpread.centerX + dx, LightSpread.centerY + dy);
    }

    // ------------------------------ Public API ------------------------------

    /**
     * Recalculate the map, marking tiles as discovered (true) or not discovered (false).
     *
     * <p>Uses raycasting to determine visibility. For each candidate tile, a ray is cast from the
     * nearest corner of the source tile toward the candidate. If nothing stops the ray before it
     * arrives, the tile is marked discovered.</p>
     *
     * @param session
     *            the game session to verify data in calculation
     * @param range
     *            the range to discover, capped at {@link GraphicsSettings#getMaxLightRadius()}
     */
    public void spreadLight(GameSession2<?> session, final int range) {
        // The range is capped so every offset lands inside the mask. A negative range skips the
        // loops, and only the source tile is marked.
        int actual = range;
        if (range > LightSpread.lightRadius) {
            actual = LightSpread.lightRadius;
        }
        // Clearing first stops tiles lit by a previous spread from staying discovered.
        this.clearMask();
        final double cx = center.getX();
        final double cy = center.getY();
        final double maxDistance = actual * 1F;
        final int pointCount = this.points.size();
        final int offset = -actual;
        // The source tile is always discovered, even when the range is zero.
        this.mask.setDiscovered(true, centerX, centerY);
        for (int x = offset; x <= actual; x++) {
            final double wpXd = cx + x * 1F;

            for (int y = offset; y <= actual; y++) {
                // skip center, handled above
                if (x == 0 && y == 0) {
                    continue;
                }

                final WorldPoint tilePoint = WorldPoint.of(wpXd, cy + y * 1F);

                // Squared distances are enough to rank the corners. The ray starts from whichever
                // corner is nearest the candidate.
                double closest = Double.MAX_VALUE;
                WorldPoint closestPoint = null;

                for (int i = 0; i < pointCount; i++) {
                    final WorldPoint point = points.get(i);
                    final double distance = tilePoint.distanceSquaredTo(point);
                    if (distance < closest) {
                        closestPoint = point;
                        closest = distance;
                    }
                }

                // A tile counts as reached if the ray hits nothing, or stops within one step of
                // the tile itself.
                final WorldPoint next = session.getPurchaseState().findRouteBetween(null, closestPoint, tilePoint, zLevel, maxDistance);
                if (next == null || next.isWithin(tilePoint, LineWalk.getDefaultStepRatio())) {
                    this.mask.setDiscovered(true, x + centerX, y + centerY);
                }

                // Each candidate point is released on every iteration.
                tilePoint.release();
            }
        }
    }

    /** Clear the map, marking all tiles as not discovered (false). */
    public void clearMask() {
        Arrays.fill(this.mask.getBits(), (byte) 0);
    }

}
