/*
 * Pooled integer (x, y, z) key whose equals and hashCode both use all three coordinates, so it can
 * serve as a hash key. of() and copy() draw instances from a shared pool, and recycle() zeroes one
 * and returns it.
 */
package app.geometry;

import app.pool.ObjectPool;

public class TileKey {

    /**
     * The pool creates zeroed keys; of() overwrites all three fields, so the empty reset does no
     * harm.
     */
    private static final ObjectPool<TileKey> POOL = new ObjectPool<TileKey>() {

        @Override
        protected TileKey create() {
            return new TileKey(0, 0, 0);
        }

        @Override
        protected void reset(TileKey element) {}
    };

    private long x;
    private long y;
    private long z;

    protected TileKey(final long X, final long Y, final long Z) {
        x = X;
        y = Y;
        z = Z;
    }

    public static TileKey of(final long X, final long Y, final long Z) {
        final TileKey INSTANCE = POOL.acquire();
        INSTANCE.x = X;
        INSTANCE.y = Y;
        INSTANCE.z = Z;
        return INSTANCE;
    }

    public TileKey copy() {
        return TileKey.of(x, y, z);
    }

    /**
     * A key still stored in a hash map must not be recycled, since zeroing changes its hash and
     * equality and later lookups would miss it.
     */
    public void recycle() {
        x = 0;
        y = 0;
        z = 0;
        POOL.release(this);
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    @Override
    public boolean equals(final Object OBJECT) {
        if (OBJECT == null) {
            return false;
        }
        if (!(OBJECT instanceof TileKey)) {
            return false;
        }
        if (OBJECT == this) {
            return true;
        }
        final TileKey OTHER = (TileKey) OBJECT;
        return x == OTHER.x && y == OTHER.y && z == OTHER.z ? true : false;
    }

    public long getZ() {
        return z;
    }

    /**
     * Equal keys hash alike, but collisions are easy: (0, 1, 0) and (0, 0, 17) both give 17. The
     * long sum is truncated to int.
     */
    @Override
    public int hashCode() {
        return (int) (x * 31 + y * 17 + z);
    }

    @Override
    public String toString() {
        return "Tile [" + x + " x " + y + " @ " + z + " ]";
    }
}
