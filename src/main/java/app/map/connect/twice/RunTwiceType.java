/*
 * Declares no constants and serves only as the ConfigKey type tied to both run-twice links.
 */
package app.map.connect.twice;

import b.b.a.t.config.ConfigKey;

public enum RunTwiceType implements ConfigKey {

	;

	private String label;
	private String summary;

	@Override
	public String getKey() {
		return label;
	}

	@Override
	public String getDefault() {
		return summary;
	}

}
