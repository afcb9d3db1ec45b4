/*
 * Grants the player experience as a flat amount plus an optional share of the experience needed
 * for the next level. loadParams fills both values from the key map, and applyNoTile computes the
 * total, logs it and passes it to the player updater.
 */
package com.brararix.core.effect.player;

import app.util.log.Log2;
import app.metrics.entry.CharacterStat;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class PlayerAddXpEffect extends TileEffectBase<PlayerAddXpEffectIniField> implements NoTileEffectDefinition<PlayerAddXpEffectIniField> {
	
	private long amount;
	private float percentOfNextLevel;
	
	public PlayerAddXpEffect() {
		super(PlayerAddXpEffect.class.getSimpleName(), "073200fd-e29f-48d0-86e3-293138dad8a5", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> src) {
		super.loadParams(src);
		// The fallbacks here are the literals 0 and 0f, not the enum's default strings.
		amount = ParseUtil.parseLongOrDefault(src.get(PlayerAddXpEffectIniField.AMOUNT.getKey()), 0L);
		percentOfNextLevel = ParseUtil.parseFloatOrDefault(src.get(PlayerAddXpEffectIniField.PERCENT_OF_NEXT_LEVEL.getKey()), 0f);
	}
	
	@Override
	public TileEffectDefinition<PlayerAddXpEffectIniField> copy() {
		return new PlayerAddXpEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		long xpToGive = amount;
		// The share is skipped unless it is positive, so 0 or a negative value gives the flat
		// amount alone.
		if (percentOfNextLevel > 0) {
			// The next level is the summed LEVEL stat plus one.
			long nextLvl = session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL) + 1;
			// The float product is added and the whole sum is truncated to long. For example,
			// amount 10, share 0.5 and getXpForLevel returning 301 give 10 + 150.5 = 160.5, which
			// is awarded as 160.
			xpToGive = (long) (xpToGive + session.getUpdateCycle().getPlayerUpdater().getXpForLevel(nextLvl) * percentOfNextLevel);
		}
		Log2.infoWith(getName() + " giving player " + xpToGive + " xp", this);
		session.getUpdateCycle().getPlayerUpdater().awardXp(xpToGive, 0);
	}
}
