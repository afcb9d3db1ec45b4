package com.brararix.core.effect.base;

import app.game.session.GameSession2;
import app.geometry.Tile;
import b.b.a.t.config.ConfigKey;

/**
 * Interface for TileEffect definitions that are applied from an origin tile towards a destination tile.
 */
public interface DirectionalTileEffectDefinition <T extends ConfigKey>
	extends TileEffectDefinition<T>
{
	/**
	 * Applies the effect from origin towards destination. The depth is passed on to the tile
	 * and character lookups, which only match entries with the same value.
	 */
	public void applyDirectional(GameSession2<?> session, Tile origin, Tile destination, long depth);
}
