/*
 * Declares no constants and serves only as the ConfigKey type tied to NoConnectLink.
 */
package app.map.connect.none;

import b.b.a.t.config.ConfigKey;

public enum NoConnectType implements ConfigKey {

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
