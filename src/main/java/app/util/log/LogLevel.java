package app.util.log;

/**
 * Severity for log entries. Entries below the configured level are not written.
 */
public enum LogLevel {
	// Higher numbers are more severe
	DEBUG(0),
	INFO(10),
	WARN(20),
	ERROR(30);

	private final int priority;

	private LogLevel(int priority) {
		this.priority = priority;
	}

	/**
	 * Strict comparison: a level is never above itself, so entries equal to the configured level
	 * are written.
	 */
	public boolean isAbove(LogLevel level) {
		return this.priority > level.priority;
	}
}
