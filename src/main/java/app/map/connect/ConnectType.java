/*
 * Maps each connection mode to one LinkStrategy instance and to a label taken from that strategy's
 * display name. The instance is created once with its enum constant and shared by every caller.
 * fromLabel turns a label back into a mode, and toString returns the same label, so the two
 * round-trip.
 */
package app.map.connect;

import app.map.connect.disjoint.DisjointLink;
import app.map.connect.disjoint.DisjointType;
import app.map.connect.edge.SquareEdgeLink;
import app.map.connect.edge.SquareEdgeType;
import app.map.connect.none.NoConnectLink;
import app.map.connect.none.NoConnectType;
import app.map.connect.twice.RunTwiceChanceLink;
import app.map.connect.twice.RunTwiceLink;
import app.map.connect.twice.RunTwiceType;
import b.b.a.t.config.ConfigKey;

public enum ConnectType {

	NO_CONNECT(new NoConnectLink(), NoConnectType.class),
	SQUARE_EDGE(new SquareEdgeLink(), SquareEdgeType.class),
	DISJOINT(new DisjointLink(),DisjointType.class),
	TWICE(new RunTwiceLink(),RunTwiceType.class),
	TWICE_CHANCE(new RunTwiceChanceLink(),RunTwiceType.class),
	;
	
	private final LinkStrategy<?> strategy;
	private final String label;

	private ConnectType(LinkStrategy<?> strategy, Class<? extends ConfigKey> clazz) {
		this.strategy = strategy;
		this.label = strategy.getDisplayName();
	}

	/**
	 * Will return null if it cant find the connect type to match the
	 * label
	 */
	public static ConnectType fromLabel(String label) {
		// Matching ignores case, so "square edge" finds SQUARE_EDGE; the five labels differ, so at
		// most one constant can match.
		for (ConnectType connectType : values()) {
			if (connectType.getLabel().equalsIgnoreCase(label)) {
				return connectType;
			}
		}
		// Reached for unknown labels and for null, because equalsIgnoreCase(null) is false.
		return null;
	}

	public LinkStrategy<?> getStrategy() {
		return this.strategy;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
