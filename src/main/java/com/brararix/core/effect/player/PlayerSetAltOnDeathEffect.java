/*
 * Decodes an effect-name list and an event-name list from the key map and, when applied, passes
 * both to the item state's setDeathLists in one call. Both lists belong to this instance and are
 * refilled on each loadParams.
 */
package com.brararix.core.effect.player;

import app.game.session.GameSession2;
import app.util2.ListCodec;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerSetAltOnDeathEffect extends TileEffectBase<PlayerSetAltOnDeathIniField> implements NoTileEffectDefinition<PlayerSetAltOnDeathIniField> {
	
	private final List<String> effectsList = new ArrayList<>();
	private final List<String> eventsList = new ArrayList<>();
	
	public PlayerSetAltOnDeathEffect() {
		super(PlayerSetAltOnDeathEffect.class.getSimpleName(), "92d808b4-eb5e-4fd3-a32f-fc8a2eea0a7e", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> map) {
		super.loadParams(map);
		// Both lists are cleared before decoding, so reloading replaces their contents rather than
		// appending.
		effectsList.clear();
		eventsList.clear();
		effectsList.addAll(ListCodec.decode(map.get(PlayerSetAltOnDeathIniField.EFFECTS_LIST.getKey())));
		eventsList.addAll(ListCodec.decode(map.get(PlayerSetAltOnDeathIniField.EVENTS_LIST.getKey())));
	}
	
	@Override
	public TileEffectDefinition<PlayerSetAltOnDeathIniField> copy() {
		return new PlayerSetAltOnDeathEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		// The field lists themselves are passed. If the item state keeps those references, a later
		// loadParams on this instance changes what it holds.
		session.getItemState().setDeathLists(effectsList, eventsList);
	}
}
