/*
 * Shows or hides the player by passing a configured flag to the item state's setActive. loadParams
 * reads the flag and applyNoTile applies it each time it runs. The name given to the base class
 * comes from a static constant set in a static block, and holds the same text as the class's
 * simple name.
 */
package com.brararix.core.effect.player;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class PlayerSetRenderedEffect extends TileEffectBase<PlayerSetRenderedIniField> implements NoTileEffectDefinition<PlayerSetRenderedIniField> {
	
	private static final String effectName;
	
	static {
		effectName = "PlayerSetRenderedEffect";
	}
	
	private boolean isRendered;
	
	public PlayerSetRenderedEffect() {
		super(effectName, "213e9af3-e3b6-4235-b511-0805f757bfb6", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> src) {
		super.loadParams(src);
		// The fallback is the enum's "true" default, so a config without this key shows the
		// player.
		isRendered = ParseUtil.parseBooleanWithFallback(src.get(PlayerSetRenderedIniField.IS_RENDERED.getKey()), PlayerSetRenderedIniField.IS_RENDERED.getDefault());
	}
	
	@Override
	public TileEffectDefinition<PlayerSetRenderedIniField> copy() {
		return new PlayerSetRenderedEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		session.getItemState().setActive(isRendered);
	}
}
