/*
 * Reads a string from a map keyed by ConfigKey, falling back to the key's own default when the
 * value is missing.
 */
package b.b.a.t.config;

import app.util.log.Log2;
import java.util.Map;

public class ConfigLookup {

	public static String getValueOrDefault(ConfigKey key, Map<? extends ConfigKey, String> map) {
		String value = map.get(key);
		// Both a null and an empty value count as missing, and each fallback is logged.
		if (value == null || "".equals(value)) {
			Log2.logInfo("Missing " + key.getKey() + " value. Using default.");
			value = key.getDefault();
		}
		return value;
	}

}
