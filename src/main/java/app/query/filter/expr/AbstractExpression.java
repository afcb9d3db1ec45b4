package app.query.filter.expr;

import app.game.session.GameSession2;
import app.geometry.Tile;
import b.b.a.t.config.ConfigKey;
import entity.CharacterBase;

import java.util.Map;
import java.util.UUID;

public abstract class AbstractExpression<T extends ConfigKey> implements Expression<T> {
	private String guid;
	private final String name;

	public AbstractExpression(final String name) {
		this.name = name;
	}

	/**
	 * Returns the player when both its depth and location match. Otherwise it returns
	 * whatever the NPC state finds at that tile and depth.
	 */
	protected static CharacterBase lookupRow(final GameSession2<?> gameSession, final Tile originTile, final long depth) {
		CharacterBase ret;
		ret = gameSession.getItemState().getPlayerEntity();
		// Both must hold. A player on the right tile with a different depth falls through to
		// the NPC lookup.
		if (ret.getCreatedAt() == depth && ret.getLocation().equals(originTile)) {
			return ret;
		}
		return gameSession.getNpcState().getNpcAt(originTile, depth);
	}

	@Override
	public void loadParams(final Map<String, String> data) {
		// A missing or empty guid gets a fresh random UUID, so each such load yields a different
		// id.
		guid = data.get(ParamKey.GUID.getKey());
		if (guid == null || guid.isEmpty()) {
			guid = UUID.randomUUID().toString();
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
	
}
