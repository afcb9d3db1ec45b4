/*
 * Declares no constants and serves only as the ConfigKey type tied to DisjointLink.
 */
package app.map.connect.disjoint;

import b.b.a.t.config.ConfigKey;

public enum DisjointType implements ConfigKey {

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
