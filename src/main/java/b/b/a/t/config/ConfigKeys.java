/*
 * Enum with no constants; its getDefault returns null.
 */
package b.b.a.t.config;

public enum ConfigKeys implements ConfigKey {

	;

	private String key;

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDefault() {
		return null;
	}

}
