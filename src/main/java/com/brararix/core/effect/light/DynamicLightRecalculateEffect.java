/*
 * Rebuilds dynamic lighting around one tile. applySingle clears the session's cached light
 * updater, then recomputes sky light and block light for the given tile and depth, in that order.
 */
package com.brararix.core.effect.light;

import app.geometry.Tile;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class DynamicLightRecalculateEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {


	public DynamicLightRecalculateEffect()  {
		// Registers with the SINGLE_TILE perform type, which matches the applySingle entry point.
		super(DynamicLightRecalculateEffect.class.getSimpleName(), "aabaa810-c07b-4b01-ae1b-a9bfd3035240", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
		return new DynamicLightRecalculateEffect();
	}

	@Override
	public void applySingle(GameSession2<?> player, Tile tile, long depth) {

		// Cleared first, so the dynamic lights are rebuilt from this tile and depth instead of
		// being added to the existing set.
		player.getCacheState().getLightUpdater().clear();

		// The same session, tile and depth go to both updates, so sky light and block light are
		// computed for one position.
		player.getCacheState().getLightUpdater().updateSkyLight(player, tile, depth,  true);
		player.getCacheState().getLightUpdater().updateBlockLight(player, tile, depth,  true);

	}

}
