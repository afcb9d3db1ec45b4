/*
 * Pooled 3D point with double coordinates: of() takes an instance from a shared pool and sets it,
 * and recycle() zeroes the instance before handing it back.
 */
package app.geometry;

import app.pool.ObjectPool;

public class Point3D {

    private static final ObjectPool<Point3D> POOL = new ObjectPool<Point3D>() {

        @Override
        protected Point3D create() {
            return new Point3D();
        }

        @Override
        protected void reset(Point3D element) {}
    };

    private double x;
    private double y;
    private double z;

    protected Point3D() {}

    public static Point3D of(final double X, final double Y, final double Z) {
        final Point3D INSTANCE = POOL.acquire();
        INSTANCE.x = X;
        INSTANCE.y = Y;
        INSTANCE.z = Z;
        return INSTANCE;
    }

    /**
     * Once recycled, the instance may be handed out again by of(), so callers must stop using it.
     */
    public void recycle() {
        x = 0;
        y = 0;
        z = 0;
        POOL.release(this);
    }

    /**
     * Squared Euclidean distance: (0, 0, 0) to (1, 2, 2) gives 9. No square root is taken, which
     * suits comparisons.
     */
    public double distanceSquared(final Point3D OTHER) {
        return Math.pow((double) (OTHER.x - x), 2) + Math.pow((double) (OTHER.y - y), 2)
               + Math.pow((double) (OTHER.z - z), 2);
    }
}
