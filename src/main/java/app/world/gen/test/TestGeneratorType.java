/*
 * Parameter key type for TestGenerator; it declares no constants, so no parameters exist.
 */
package app.world.gen.test;

import b.b.a.t.config.ConfigKey;

public enum TestGeneratorType implements ConfigKey {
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
