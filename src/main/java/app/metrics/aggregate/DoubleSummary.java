package app.metrics.aggregate;

import app.pool.ObjectPool;

/**
 * Pooled result of a double summation, together with a flag set by the summarizing methods.
 */
public class DoubleSummary {
    /**
     * reset has nothing to do, because recycle clears both fields before release and of()
     * overwrites them on acquire.
     */
    private static final ObjectPool<DoubleSummary> POOL = new ObjectPool<DoubleSummary>() {
        @Override
        protected DoubleSummary create() {
            return new DoubleSummary();
        }

        @Override
        protected void reset(DoubleSummary it) {
            //nothing to do here.
        }
    };

    private double value;
    private boolean capped; //set when an excluded source was met during the summation.

    protected DoubleSummary() {
        //instances are created through the pool
    }

    public static DoubleSummary of(double value, boolean capped) {
        DoubleSummary ds = POOL.acquire();
        ds.value = value;
        ds.capped = capped;
        return ds;
    }

    /**
     * Call once, when done with the result. After release the pool may hand this instance to
     * another caller, so a kept reference can show another summation's values.
     */
    public void recycle() {
        value = 0.0D;
        capped = false;
        POOL.release(this);
    }

    public double getValue() {
        return value;
    }

    public boolean isCapped() {
        return capped;
    }
}//end DoubleSummary
