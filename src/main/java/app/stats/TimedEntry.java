package app.stats;

import app.notice.EphemeraType;
import app.pool.ObjectPool;

import java.util.Comparator;

/**
 * Defines a pooled entry that specifies the start and end times for current and target
 * quantities.
 */
public class TimedEntry {

    /**
     * Compares with explicit tests, because subtracting two long durations and casting to int
     * could overflow and flip the sign.
     */
    public static final Comparator<TimedEntry> DURATION_ORDER =
            new Comparator<TimedEntry>() {
        /**
         * Orders entries by ascending duration.
         *
         * @param o1 the first object to be compared.
         * @param o2 the second object to be compared.
         * @return a negative integer, zero, or a positive integer as the
         * first duration is less than, equal to, or greater than the
         * second.
         */
        @Override
        public int compare(final TimedEntry o1, final TimedEntry o2) {

            int result = 0;

            if (o1.getDuration() < o2.getDuration()) {
                result = -1;
            } else if (o1.getDuration() > o2.getDuration()) {
                result = 1;
            }

            return result;
        }
    };

    /**
     * Reset clears nothing; obtain assigns every field, so a reused entry never keeps stale values
     * once handed out.
     */
    private static final ObjectPool<TimedEntry> POOL = new ObjectPool<TimedEntry>() {
        @Override
        protected TimedEntry create() {
            return new TimedEntry();
        }

        @Override
        protected void reset(final TimedEntry entity) {
        }
    };

    private EphemeraType source;

    private long endTime;
    private long startTime;
    private long duration;

    private float startValue;
    private float endValue;

    /**
     * Instantiator
     */
    protected TimedEntry() {
    }

    public static TimedEntry obtain(final EphemeraType source,
                                    final float startValue,
                                    final long startTime,
                                    final long endTime,
                                    final float endValue) {

        TimedEntry entry = POOL.acquire();  // <- mutex lock

        entry.source = source;
        entry.startValue = startValue;
        entry.startTime = startTime;
        entry.endTime = endTime;
        entry.endValue = endValue;
        // Derived from the times, for example start 1000 and end 1500 give 500. It is negative if
        // end precedes start, since nothing checks the order.
        entry.duration = endTime - startTime;

        return entry;
    }

    /////////////////
    // ACCESSORS
    /////////////////

    public void recycle() {
        // Call at most once per obtain and stop using the entry afterwards. The pool does not
        // detect a second release, so it would queue the same instance twice.
        POOL.release(this);  // <- mutex lock
    }

    public long getStartTime() { return this.startTime; }

    public long getEndTime() { return this.endTime; }

    public EphemeraType getSource() { return this.source; }

    public float getEndValue() { return this.endValue; }

    public long getDuration() { return this.duration; }

    public float getStartValue() { return this.startValue; }
}
