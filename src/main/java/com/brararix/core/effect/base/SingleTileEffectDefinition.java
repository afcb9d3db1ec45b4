package com.brararix.core.effect.base;

import app.game.session.GameSession2;
import app.geometry.Tile;
import b.b.a.t.config.ConfigKey;

/**
 * Interface for TileEffect definitions that are applied to a single tile.
 */
public interface SingleTileEffectDefinition <T extends ConfigKey>
	extends TileEffectDefinition<T>
{
	/**
	 * Applies the effect to one tile. The depth must match the value that characters and
	 * decorators on that tile were created with.
	 */
	public void applySingle(GameSession2<?> session, Tile target, long depth);
}
