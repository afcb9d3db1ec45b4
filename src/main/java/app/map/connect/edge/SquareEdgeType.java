/*
 * Declares no constants and serves only as the ConfigKey type tied to SquareEdgeLink.
 */
package app.map.connect.edge;

import b.b.a.t.config.ConfigKey;

public enum SquareEdgeType implements ConfigKey {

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
