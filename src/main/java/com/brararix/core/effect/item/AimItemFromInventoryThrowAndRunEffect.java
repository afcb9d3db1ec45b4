package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * AimItemFromInventoryThrowEffect that also runs a configured event once the throw aim has
 * started.
 */
public class AimItemFromInventoryThrowAndRunEffect extends TileEffectBase<AimItemFromInventoryThrowAndRunEffectIniField> implements NoTileEffectDefinition<AimItemFromInventoryThrowAndRunEffectIniField> {
	private String eventToRun;

	/** Must always have an empty constructor. Don't store state in here. */
	public AimItemFromInventoryThrowAndRunEffect() {
		super(AimItemFromInventoryThrowAndRunEffect.class.getSimpleName(), "57752285-de7a-491a-b321-0a39db68cfe8",
				EffectPerformType.NO_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params) {
		super.loadParams(params);
		this.eventToRun = params.get(AimItemFromInventoryThrowAndRunEffectIniField.EVENT_TO_RUN.getKey());
	}

	@Override
	public TileEffectDefinition<AimItemFromInventoryThrowAndRunEffectIniField> copy() {
		return new AimItemFromInventoryThrowAndRunEffect();
	}

	@Override
	public void applyNoTile(GameSession2<?> session) {
		if (!AimItemFromInventoryThrowEffect.startThrowAim(this, session)) {
			return;
		}
		// The event runs on the player's tile, as the aim is taken from there.
		if (eventToRun != null && !eventToRun.isEmpty()) {
			final CharacterBase player = session.getItemState().getPlayerEntity();
			session.getEffectState().scheduleEvent(session, eventToRun, player.getLocation(), player.getLocation(), player.getCreatedAt());
		}
	}
}
