/*
 * Fires an event, a tile effect, or both at the player's current tile. loadParams stores the two
 * names from the key map as given, with no default. applyNoTile uses the player's location as both
 * source and target, and the player's getCreatedAt value as the z argument.
 */
package com.brararix.core.effect.player;

import app.geometry.Tile;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class PlayerEventAtPlayerEffect extends TileEffectBase<PlayerEventAtPlayerEffectIniField> implements NoTileEffectDefinition<PlayerEventAtPlayerEffectIniField> {
	
	private String eventName, effectName;
	
	public PlayerEventAtPlayerEffect() {
		super(PlayerEventAtPlayerEffect.class.getSimpleName(), "de46cb2d-9eaa-4417-a8b4-53ce476d2604", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> map) {
		super.loadParams(map);
		this.eventName = map.get(PlayerEventAtPlayerEffectIniField.EVENT_NAME.getKey());
		this.effectName = map.get(PlayerEventAtPlayerEffectIniField.EFFECT_NAME.getKey());
	}
	
	@Override
	public TileEffectDefinition<PlayerEventAtPlayerEffectIniField> copy() {
		return new PlayerEventAtPlayerEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		Tile playerLoc = session.getItemState().getPlayerEntity().getLocation();
		long z = session.getItemState().getPlayerEntity().getCreatedAt();
		// A null or empty name both mean "none", so each action is optional. The two run
		// independently, with the event first.
		if (eventName != null && !eventName.isEmpty()) {
			session.getEffectState().scheduleEvent(session, eventName, playerLoc, playerLoc, z);
		}
		if (effectName != null && !effectName.isEmpty()) {
			// The effect is looked up by name at apply time, and a null result is skipped without
			// logging.
			TileEffectDefinition<?> effect = session.getEffectState().getTileEffectLibrary().getDefinition(effectName);
			if (effect != null) {
				TileEffectBase.applyDefinition(session, effect, playerLoc, playerLoc, z);
			}
		}
	}
}
