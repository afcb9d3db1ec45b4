/*
 * Pooled 3D float vector. Each arithmetic method (cross, subtract, scale, normalize) returns a new
 * vector taken from a shared pool and leaves its operands unchanged. recycle() zeroes an instance
 * and returns it to that pool.
 */
package app.geometry;

import app.pool.ObjectPool;

public class Vector3F {

    private static final ObjectPool<Vector3F> POOL = new ObjectPool<Vector3F>() {

        @Override
        protected Vector3F create() {
            return new Vector3F(0, 0, 0);
        }

        @Override
        protected void reset(Vector3F element) {}
    };

    private float x;
    private float y;
    private float z;

    protected Vector3F(final float ORIGIN_X, final float ORIGIN_Y, final float ORIGIN_Z) {
        x = ORIGIN_X;
        y = ORIGIN_Y;
        z = ORIGIN_Z;
    }

    /**
     * Create a vector using object pooling to avoid overhead of frequently allocating many objects
     *
     * @param ORIGIN_X
     *     x component
     * @param ORIGIN_Y
     *     y component
     * @param ORIGIN_Z
     *     z component
     */
    public static Vector3F of(final float ORIGIN_X, final float ORIGIN_Y, final float ORIGIN_Z) {
        final Vector3F INSTANCE = POOL.acquire();
        INSTANCE.x = ORIGIN_X;
        INSTANCE.y = ORIGIN_Y;
        INSTANCE.z = ORIGIN_Z;
        return INSTANCE;
    }

    /**
     * Calculates the vector cross product
     */
    public Vector3F cross(final Vector3F OTHER) {
        // Example: (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1); swapping the operands gives
        // (0, 0, -1).
        final float VALUE_X = y * OTHER.z - z * OTHER.y;
        final float VALUE_Y = z * OTHER.x - x * OTHER.z;
        final float VALUE_Z = x * OTHER.y - y * OTHER.x;
        return Vector3F.of(VALUE_X, VALUE_Y, VALUE_Z);
    }

    /**
     * The instance may come back from of() with new components, so callers must drop it after this
     * call.
     */
    public void recycle() {
        x = 0;
        y = 0;
        z = 0;
        POOL.release(this);
    }

    /**
     * Calculates the vector dot product
     */
    public float dot(final Vector3F OTHER) {
        return x * OTHER.x + y * OTHER.y + z * OTHER.z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Float == makes 0.0f and -0.0f equal, and a NaN component makes two distinct instances
     * unequal even when all components match.
     */
    @Override
    public boolean equals(final Object OBJECT) {
        if (OBJECT == null) {
            return false;
        }
        if (!(OBJECT instanceof Vector3F)) {
            return false;
        }
        if (OBJECT == this) {
            return true;
        }
        final Vector3F OTHER = (Vector3F) OBJECT;
        return x == OTHER.x && y == OTHER.y && z == OTHER.z ? true : false;
    }

    public float getZ() {
        return z;
    }

    /**
     * Calculates the vector length
     */
    public double length() {
        // The squares are summed in float before widening to double, so very large components can
        // overflow to infinity.
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Equal vectors hash alike, but (1, 2, 3) and (3, 2, 1) collide; the float sum is truncated
     * toward zero.
     */
    @Override
    public int hashCode() {
        return (int) (x + y + z);
    }

    public Vector3F subtract(final Vector3F OTHER) {
        return Vector3F.of(x - OTHER.x, y - OTHER.y, z - OTHER.z);
    }

    /**
     * Each component is scaled on its own, so scale(2, 1, 0) on (1, 1, 1) gives (2, 1, 0).
     */
    public Vector3F scale(final float SCALE_X, final float SCALE_Y, final float SCALE_Z) {
        return Vector3F.of(x * SCALE_X, y * SCALE_Y, z * SCALE_Z);
    }

    /**
     * A zero vector returns a new (0, 0, 0) instead of dividing by zero. Otherwise (3, 0, 4), with
     * length 5, gives (0.6, 0, 0.8).
     */
    public Vector3F normalize() {
        final double LENGTH = length();
        if (LENGTH == 0) {
            return Vector3F.of(0, 0, 0);
        }
        return Vector3F.of((float) (x / LENGTH), (float) (y / LENGTH), (float) (z / LENGTH));
    }

    @Override
    public String toString() {
        return "(x: " + x + ", y: " + y + ", z: " + z + ")";
    }
}
