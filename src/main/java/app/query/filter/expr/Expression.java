/*
 * A value that can be read for a session, tile and depth as a long, a double or a string. getType
 * tells callers such as LeafFilter which of these readings to compare, and loadParams sets
 * parameters from a string map.
 */
package app.query.filter.expr;

import app.game.session.GameSession2;
import app.geometry.Tile;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import java.util.Map;

public interface Expression<T extends ConfigKey> {

	void loadParams(Map<String, String> data);

	Expression<T> copy();

	long asLong(GameSession2<?> gameSession, Tile originTile, long depth);

	String getName();

	AttributeType getType();

	String asString(GameSession2<?> gameSession, Tile originTile, long depth);

	/**
	 * Get the expression's value as a double.
	 */
	double asDouble(GameSession2<?> gameSession, Tile originTile, long depth);
}
