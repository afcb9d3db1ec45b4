package app.query.filter.expr;

import app.game.session.GameSession2;
import app.geometry.Tile;
import b.b.a.t.config.ConfigKey;

public interface Filter<T extends ConfigKey> {

	/**
	 * System defined GUID
	 */
	String getId();

	/**
	 * True when the filter holds for the given session, tile and depth.
	 */
	boolean matches(GameSession2<?> gameSession, Tile originTile, long depth);
}
