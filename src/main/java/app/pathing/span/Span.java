/*
 * Pooled interval between two doubles tied to a tile position; it is built for an octant and
 * depth, merged with other spans, and tested by midpoint containment. Instances come from a shared
 * pool whose own reset does nothing, so reset clears the fields.
 */
package app.pathing.span;

import app.pool.ObjectPool;

/**
 * A span between 2 doubles
 */
public class Span {
    private static final ObjectPool<Span> POOL = new ObjectPool<>() {
        @Override
        protected Span create() {
            return new Span();
        }

        @Override
        protected void reset(Span span) {

        }
    };

    private double low=0, high=0;
    private int tileX=0;
    private int tileY=0;

    protected Span() {
    }

    /**
     * Maps octant-local (u, v) to signed tile offsets for the given octant, passing u and v on as
     * index and depth. Any octant outside 0 to 7 returns null.
     */
    public static Span forOctant(int u, int v, int octant) {
        switch (octant) {
            case 0: return create(u, -v, u, v);
            case 1: return create(v, -u,  u, v);
            case 2: return create(v, u,   u, v);
            case 3: return create(u, v,   u, v);
            case 4: return create(-u, v,  u, v);
            case 5: return create(-v, u,  u, v);
            case 6: return create(-v, -u, u, v);
            case 7: return create(-u, -v, u, v);
        }
        return null;
    }

    public static Span create(int tileX, int tileY, int index, int depth) {
        Span span = POOL.acquire();
        span.tileX = tileX;
        span.tileY = tileY;

        // low divides by depth+1 and high by depth, so index 1 at depth 2 gives low 1/3 and high
        // 1.0.
        span.low = index / (double)(depth + 1);
        span.high = (index + 1) / (double)(depth + 0);

        return span;
    }

    /**
     * Tests whether the midpoint of the given span lies within this span
     * @param span to contain
     * @return true if contains
     */
    public boolean containsMidpoint(Span span) {
        double mid = (span.low + span.high) / 2.0;
        // Bounds are inclusive, so a midpoint equal to low or high counts as contained.
        return low <= mid && high >= mid;
    }

    public Span copy() {
        Span span = POOL.acquire();
        span.tileX = this.tileX;
        span.tileY = this.tileY;
        span.low = this.low;
        span.high = this.high;
        return span;
    }

        public void reset() {
            tileX = 0;
            tileY = 0;
            low=0;
            high=0;
        }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    /**
     * Takes the lower low and the higher high into a new pooled span; tile coordinates are not
     * set, and neither input is changed.
     */
    public Span merge(Span span) {
        Span combined = POOL.acquire();
        combined.low = this.low < span.low ? this.low : span.low;
        combined.high = this.high > span.high ? this.high : span.high;
        return combined;
    }
}
