package com.brararix.core.effect.base;

import app.game.session.GameSession2;
import b.b.a.t.config.ConfigKey;

/**
 * Interface for TileEffect definitions that are not applied to any tile.
 */
public interface NoTileEffectDefinition <T extends ConfigKey>
	extends TileEffectDefinition<T>
{
	/**
	 * Applies the effect without any tile, so no position or depth is needed.
	 */
	public void applyNoTile(GameSession2<?> session);
}
