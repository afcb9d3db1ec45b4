/*
 * Contract for a configuration key: its lookup string and fallback value.
 */
package b.b.a.t.config;

public interface ConfigKey {
	
	String getKey();
	
	String getDefault();

}
