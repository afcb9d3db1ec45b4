/*
 * Ranks items with one of five fixed weights, and fromValue turns a configured integer back into
 * its constant.
 */
package app.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Priority {
    LOWEST(100), LOW(150), NORMAL(200), HIGH(250), HIGHEST(300);

    private final static Map<Integer, Priority> BY_VALUE;

    static {
        final Map<Integer, Priority> buildup = new HashMap<> ();
        for (final Priority value : values()) {
            buildup.put(value.value, value);
        }
        BY_VALUE = Collections.unmodifiableMap(buildup);
    }

    private final int value;

    Priority(final int value) {
        this.value = value;
    }

    /**
     * Matches exact values only: 200 gives NORMAL, and 175 or any other unlisted value also falls
     * back to NORMAL.
     */
    public static Priority fromValue(final int value) {
        final Priority priority = BY_VALUE.get(value);
        return priority != null ? priority : NORMAL;
    }
}
