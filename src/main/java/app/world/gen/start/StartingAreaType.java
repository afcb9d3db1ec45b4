/*
 * Parameter key type for StartingAreas; it declares no constants, so no parameters exist.
 */
package app.world.gen.start;

import b.b.a.t.config.ConfigKey;

public enum StartingAreaType implements ConfigKey {
	;

	private String key;
	private String defaultValue;

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDefault() {
		return defaultValue;
	}
}
