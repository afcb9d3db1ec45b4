/*
 * Ends the current action of the character on one target tile, optionally only when that character
 * is the player. loadParams reads both flags after the base class sets name and guid, and
 * applySingle passes hardCancel to finishAction.
 */
package com.brararix.core.effect.character;

import entity.CharacterBase;
import app.geometry.Tile;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Cancels the current action of the character on the target tile.
 */
public class CharacterCancelActionEffect
	extends TileEffectBase<CharacterCancelActionIniField>
	implements SingleTileEffectDefinition<CharacterCancelActionIniField>
{
	private boolean playerOnly;
	private boolean hardCancel;
	
	public CharacterCancelActionEffect()
	{
		super(
			CharacterCancelActionEffect.class.getSimpleName(),
			"8dacc442-e112-4a71-90d9-6ae99517770f",
			EffectPerformType.SINGLE_TILE);
		
		// These starting values mirror the string defaults "false" and "true" of IS_PLAYER_ONLY
		// and IS_HARD_CANCEL.
		playerOnly = false;
		hardCancel = true;
	}
	
	@Override
	public void loadParams(final Map<String, String> attribMap)
	{
		super.loadParams(attribMap);
		
		final CharacterCancelActionIniField hardCancelParam = CharacterCancelActionIniField.IS_HARD_CANCEL;
		hardCancel =
			ParseUtil.parseBooleanWithFallback(
				attribMap.get(hardCancelParam.getKey()),
				hardCancelParam.getDefault());
		
		final CharacterCancelActionIniField playerOnlyParam = CharacterCancelActionIniField.IS_PLAYER_ONLY;
		playerOnly =
			ParseUtil.parseBooleanWithFallback(
				attribMap.get(playerOnlyParam.getKey()),
				playerOnlyParam.getDefault());
	}
	
	@Override
	public TileEffectDefinition<CharacterCancelActionIniField> copy()
	{
		// The copy starts with the constructor's flags, not this instance's, and its name and guid
		// stay null until loadParams runs on it.
		return new CharacterCancelActionEffect();
	}
	
	@Override
	public void applySingle(
		final GameSession2<?> session,
		final Tile target,
		final long timestamp)
	{
		final CharacterBase character = findCharacterAt(session, target, timestamp);
		
		if (character == null)
		{
			// no characters to cancel
			return;
		}
		
		// With playerOnly set, an NPC found here is left untouched; findCharacterAt returns an NPC
		// only when the player is not on that tile at that depth.
		if (playerOnly
				&& !character.isPlayer())
		{
			// trying to cancel NPC when doing player only
			return;
		}
		
		character.finishAction(session, hardCancel);
	}
}
