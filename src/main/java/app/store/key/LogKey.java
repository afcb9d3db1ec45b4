package app.store.key;

/**
 * Enumerates keys used to index stored log values.
 */
public enum LogKey {

    /**
     * Log values are indexed by this string, so changing it leaves existing lines unreachable.
     */
    LOG_LINES("log_lines");

    private final String key;

    /**
     * Enum initializer
     *
     * @param key the key to the value
     */
    LogKey( final String key ) {
        this.key = key;
    }

    /**
     * Gets the key.
     *
     * @return the key for the value
     */
    public String getKey() {
        return this.key;
    }
}
