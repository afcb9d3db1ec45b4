/*
 * Integer grid cell with x, y and z coordinates. Every factory takes its instance from one shared
 * pool, and callers hand instances back with recycle(). Each method that builds a point, whether a
 * unit step, offset, add, copy or neighbour list, returns a new pooled instance and leaves this
 * one unchanged. fromPosition maps a tile position to a 64-unit cell. equals, hashCode and
 * COMPARATOR all work on the three coordinates.
 */
package app.geometry;

import app.pool.ObjectPool;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GridPoint {

    /**
     * Sorts by z first, then y, then x, so (5, 0, 0) comes before (0, 0, 1).
     */
    public static final Comparator<GridPoint> COMPARATOR = new Comparator<GridPoint>() {
        @Override
        public int compare(GridPoint a, GridPoint b) {
            if (a.getZ() < b.getZ()) {
                return -1;
            } else if (a.getZ() > b.getZ()) {
                return 1;
            } else if (a.getY() < b.getY()) {
                return -1;
            } else if (a.getY() > b.getY()) {
                return 1;
            } else if (a.getX() < b.getX()) {
                return -1;
            } else if (a.getX() > b.getX()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * This pool backs every factory in the class. reset zeroes the coordinates, though each
     * factory sets all three right after acquire anyway.
     */
    private static final ObjectPool<GridPoint> POOL = new ObjectPool<GridPoint>() {

        @Override
        protected GridPoint create() {
            return new GridPoint();
        }

        @Override
        protected void reset(GridPoint element) {
            element.xCoord = 0;
            element.yCoord = 0;
            element.zCoord = 0;
        }
    };

    protected long xCoord = 0;
    protected long yCoord = 0;
    protected long zCoord = 0;

    protected GridPoint() {}

    public static GridPoint of(long x, long y, long z) {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = x;
        INSTANCE.yCoord = y;
        INSTANCE.zCoord = z;
        return INSTANCE;
    }

    /**
     * Example: x = -1 gives a raw quotient of 0 with a non-zero remainder, so it drops to cell -1;
     * -64 divides exactly to -1 and stays there; 65 gives cell 1. LEVEL becomes z unchanged.
     */
    public static GridPoint fromPosition(final Tile POSITION, final long LEVEL) {
        // Floor division by the cell size of 64, so negative positions map to the lower cell
        final long VALUE_X = POSITION.getX() / 64L;
        final long VALUE_Y = POSITION.getY() / 64L;
        return GridPoint.of(POSITION.getX() < 0 && POSITION.getX() % 64L != 0 ? VALUE_X - 1 : VALUE_X,
                            POSITION.getY() < 0 && POSITION.getY() % 64L != 0 ? VALUE_Y - 1 : VALUE_Y, LEVEL);
    }

    /**
     * This and the other unit-step methods each acquire a fresh pooled point one cell away.
     */
    public GridPoint plusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord;
        INSTANCE.yCoord = yCoord + 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    public GridPoint minusXPlusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord - 1;
        INSTANCE.yCoord = yCoord + 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    public GridPoint plusXPlusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + 1;
        INSTANCE.yCoord = yCoord + 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    /**
     * isEqual stays false, so the ternary is true only when all three coordinates match.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GridPoint)) {
            return false;
        }
        final GridPoint OTHER = (GridPoint) obj;
        return xCoord == OTHER.xCoord && yCoord == OTHER.yCoord && zCoord == OTHER.zCoord ? true : isEqual;
    }

    public GridPoint minusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord;
        INSTANCE.yCoord = yCoord - 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    public GridPoint minusXMinusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord - 1;
        INSTANCE.yCoord = yCoord - 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    public GridPoint plusXMinusY() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + 1;
        INSTANCE.yCoord = yCoord - 1;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    /**
     * This agrees with equals because it uses the same fields. Collisions are common: (1, 0, 0)
     * and (0, 4, 3) both give 31. The long sum is truncated to int.
     */
    @Override
    public int hashCode() {
        return (int) (xCoord * 31 + yCoord * 7 + zCoord);
    }

    /**
     * The copy is a separate pooled instance, so recycling one leaves the other usable.
     */
    public GridPoint copy() {
        return GridPoint.of(xCoord, yCoord, zCoord);
    }

    public GridPoint minusZ() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord;
        INSTANCE.yCoord = yCoord;
        INSTANCE.zCoord = zCoord - 1;
        return INSTANCE;
    }

    /**
     * Hands this point back to POOL, which may give it out again from acquire with new
     * coordinates; no reference to it may be kept.
     */
    public void recycle() {
        POOL.release(this);
    }

    /**
     * Planar distance that ignores z; (0, 0) to (3, 4) is 5 at any levels.
     */
    public double distanceXY(final GridPoint OTHER) {
        return Math.sqrt(Math.pow((double) (OTHER.getX() - xCoord), 2)
                         + Math.pow((double) (OTHER.getY() - yCoord), 2));
    }

    public double distance(final GridPoint OTHER) {
        return Math.sqrt(Math.pow((double) (OTHER.getX() - xCoord), 2) + Math.pow((double) (OTHER.getY() - yCoord), 2)
                         + Math.pow((double) (OTHER.getZ() - zCoord), 2));
    }

    /**
     * The same sum as distance() without the square root, which is enough for comparing distances.
     */
    public double distanceSquared(final GridPoint OTHER) {
        return Math.pow((double) (OTHER.getX() - xCoord), 2) + Math.pow((double) (OTHER.getY() - yCoord), 2)
               + Math.pow((double) (OTHER.getZ() - zCoord), 2);
    }

    /**
     * Unlike Direction.step, all three offsets apply, so DEEPER_Z lowers z by one.
     */
    public GridPoint offset(final Direction DIR) {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + DIR.getDx();
        INSTANCE.yCoord = yCoord + DIR.getDy();
        INSTANCE.zCoord = zCoord + DIR.getDz();
        return INSTANCE;
    }

    /**
     * Both the list and its eight pooled points are new; the caller owns them and should recycle
     * the points.
     */
    public List<GridPoint> neighbors() {
        final List<GridPoint> NEIGHBORS_POINTS = new ArrayList<>();
        addNeighbors(NEIGHBORS_POINTS);
        return NEIGHBORS_POINTS;
    }

    /**
     * Adds every cell of the (2d+1) by (2d+1) square around this point except the centre, all at
     * this z. A distance of 1 adds 8 points and 2 adds 24, while 0 or a negative value adds none.
     */
    public void addNeighborsInRange(final int PIXEL_DISTANCE, final List<GridPoint> NEIGHBORS_POINTS) {
        for (int x = -PIXEL_DISTANCE; x <= PIXEL_DISTANCE; x++) {
            for (int y = -PIXEL_DISTANCE; y <= PIXEL_DISTANCE; y++) {
                if (x == 0 && y == 0) continue;
                NEIGHBORS_POINTS.add(GridPoint.of(xCoord + x, yCoord + y, zCoord));
            }
        }
    }

    /**
     * Appends the eight neighbours on the same level in the order of Direction.planarDirections():
     * left, right, above, below, then above-left, above-right, below-left and below-right. No z
     * neighbours are added.
     */
    public void addNeighbors(final List<GridPoint> NEIGHBORS_POINTS) {
        NEIGHBORS_POINTS.add(minusX());
        NEIGHBORS_POINTS.add(plusX());
        NEIGHBORS_POINTS.add(plusY());
        NEIGHBORS_POINTS.add(minusY());
        NEIGHBORS_POINTS.add(minusXPlusY());
        NEIGHBORS_POINTS.add(plusXPlusY());
        NEIGHBORS_POINTS.add(minusXMinusY());
        NEIGHBORS_POINTS.add(plusXMinusY());
    }

    public long getX() {
        return xCoord;
    }

    public long getY() {
        return yCoord;
    }

    @Override
    public String toString() {
        return "[" + xCoord + " , " + yCoord + "] @ " + zCoord;
    }

    public long getZ() {
        return zCoord;
    }

    public GridPoint minusX() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord - 1;
        INSTANCE.yCoord = yCoord;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    /**
     * The three deltas may be negative or zero; a zero delta yields a pooled copy.
     */
    public GridPoint offsetBy(final long X, final long Y, final long Z) {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + X;
        INSTANCE.yCoord = yCoord + Y;
        INSTANCE.zCoord = zCoord + Z;
        return INSTANCE;
    }

    /**
     * Component-wise sum of both points, with neither operand changed; (1, 2, 0) plus (3, -2, 1)
     * gives (4, 0, 1).
     */
    public GridPoint add(final GridPoint OTHER) {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + OTHER.xCoord;
        INSTANCE.yCoord = yCoord + OTHER.yCoord;
        INSTANCE.zCoord = zCoord + OTHER.zCoord;
        return INSTANCE;
    }

    public GridPoint plusX() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord + 1;
        INSTANCE.yCoord = yCoord;
        INSTANCE.zCoord = zCoord;
        return INSTANCE;
    }

    public GridPoint plusZ() {
        final GridPoint INSTANCE = POOL.acquire();
        INSTANCE.xCoord = xCoord;
        INSTANCE.yCoord = yCoord;
        INSTANCE.zCoord = zCoord + 1;
        return INSTANCE;
    }
}
