/*
 * Static logging front end: every level-named method ends in log, which drops entries below the
 * configured threshold and passes the rest to one shared LogBackend. setBackend installs the
 * backend and opens it, and must run before any entry passes the filter or shutdown closes it.
 */
package app.util.log;

public final class Log2 {
	private static LogBackend backend;
	/**
	 * Default threshold is INFO, so DEBUG entries are dropped until setLevel lowers it.
	 */
	private static LogLevel level = LogLevel.INFO;

	private Log2() {}
		
	public static void debug(String message, Object context) {
		log(LogLevel.DEBUG, message, context, null);
	}

	public static void error(String message) {
		errorWithCause(message, null, null);
	}
	
	public static void errorWith(String message, Object context) {
		errorWithCause(message, context, null);
	}
	
	public static void errorWithCause(String message, Object context, Throwable cause) {
		log(LogLevel.ERROR, message, context, cause);		
	}

	public static LogLevel getLevel() {
		return level;
	}
	
	public static void info(String message) {
		infoWithCause(message, null, null);
	}
	
	public static void infoWith(String message, Object context) {
		infoWithCause(message, context, null);
	}
	
	public static void infoWithCause(String message, Object context, Throwable cause) {
		log(LogLevel.INFO, message, context, cause);
	}

	public static void setLevel(LogLevel newLevel) {
		// A null argument is ignored and the current threshold stays in place.
		if (newLevel == null) {
			return;
		}

		level = newLevel;
	}
	
	public static void shutdown() {
		backend.close();
	}
	
	synchronized
	public static void setBackend(LogBackend backend) {
		Log2.backend = backend;
		backend.open();
	}
	
	public static void logInfo(String text) {
		infoWithCause(text, null, null);
	}
	
	public static void warnWith(String message, Object context) {
		warnWithCause(message, context, null);
	}
	
	public static void warnWithCause(String message, Object context, Throwable cause) {
		log(LogLevel.WARN, message, context, cause);;
	}
		
	private static void log(LogLevel entryLevel, String message, Object context, Throwable cause) {
		// Skip entries below the configured level
		if (level.isAbove(entryLevel)) {
			return;
		}
		
		// Entries equal to the threshold pass: with INFO(10) set, WARN(20) is written while
		// DEBUG(0) returned early above.
		backend.write(entryLevel, message, context, cause);
	}
}
