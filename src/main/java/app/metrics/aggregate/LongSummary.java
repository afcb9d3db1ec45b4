package app.metrics.aggregate;

import app.pool.ObjectPool;

/**
 * Pooled result of a long summation, together with a flag set by the summarizing methods.
 */
public class LongSummary {
    /**
     * reset has nothing to do, because recycle clears both fields and of() overwrites them on
     * acquire.
     */
    private static final ObjectPool<LongSummary> POOL = new ObjectPool<LongSummary>() {
        @Override
        protected LongSummary create() {
            return new LongSummary();
        }

        @Override
        protected void reset(LongSummary it) {
            //nothing to do here.
        }
    };

    private long value;
    private boolean capped; //set when an excluded source was met during the summation.

    protected LongSummary() {
        //instances are created through the pool
    }

    public static LongSummary of(long value, boolean capped) {
        LongSummary ls = POOL.acquire();
        ls.value = value;
        ls.capped = capped;
        return ls;
    }

    /**
     * Call once, when done. After release a kept reference may show another summation's values.
     */
    public void recycle() {
        value = 0L;
        capped = false;
        POOL.release(this);
    }

    public long getValue() {
        return value;
    }

    public boolean isCapped() {
        return capped;
    }
}//end LongSummary
