/*
 * Output target contract that Log2 opens, writes each entry to, and closes.
 */
package app.util.log;

public interface LogBackend {
	void open();

	void close();
	
	void write(LogLevel level, String message, Object context, Throwable cause);
}
