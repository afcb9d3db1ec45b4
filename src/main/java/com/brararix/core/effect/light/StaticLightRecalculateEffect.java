/*
 * Clears cached static light propagation from a single-tile effect. applySingle does one thing: it
 * clears the light propagator held in the session's cache state.
 */
package com.brararix.core.effect.light;

import app.geometry.Tile;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class StaticLightRecalculateEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {


	public StaticLightRecalculateEffect()  {
		// Registers with the SINGLE_TILE perform type, which matches the applySingle entry point.
		super(StaticLightRecalculateEffect.class.getSimpleName(), "31811b61-6cd7-4dc3-ad29-47ad2cc7f06c", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
		// Constructs a new instance; this effect has no parameters beyond its name.
		return new StaticLightRecalculateEffect();
	}

	@Override
	public void applySingle(GameSession2<?> player, Tile tile, long depth) {

		player.getCacheState().getLightPropagator().clear();

	}

}
