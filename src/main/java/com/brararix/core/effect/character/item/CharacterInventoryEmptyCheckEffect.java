/*
 * Checks whether the character on the source tile has an empty bag, then branches on the result.
 * For the matching case it schedules the configured event and applies the configured tile effect
 * from the session's effect library. loadParams fills the four branch names and the player-only
 * flag that applyDirectional reads. Until then the names stay null, which the null checks treat as
 * "do nothing".
 */
package com.brararix.core.effect.character.item;

import app.creature.CharacterType;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Checks if the bag is empty or not
 */
public class CharacterInventoryEmptyCheckEffect extends TileEffectBase<CharacterInventoryEmptyCheckEffectIniField> implements DirectionalTileEffectDefinition<CharacterInventoryEmptyCheckEffectIniField>
{
	private String emptyBagEvent;
	private String notEmptyBagEvent;
	private String emptyBagEffect;
	private String notEmptyBagEffect;
	/**
	 * When true, any character whose type name differs from the player type key is skipped without
	 * firing either branch.
	 */
	private boolean playerOnly;

	/**
	 * Default constructor
	 */
	public CharacterInventoryEmptyCheckEffect()
	{
		super(CharacterInventoryEmptyCheckEffect.class.getSimpleName(), "a0d80fec-16c2-4e0b-91c9-346d99a54028", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);

		CharacterInventoryEmptyCheckEffectIniField field = CharacterInventoryEmptyCheckEffectIniField.IS_PLAYER_ONLY;
		this.playerOnly = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

		// An absent key leaves the field null. Both null and empty mean that branch runs nothing,
		// which matches the enum's empty defaults.
		this.emptyBagEvent = params.get(CharacterInventoryEmptyCheckEffectIniField.BAG_EMPTY_EVENT.getKey());
		this.notEmptyBagEvent = params.get(CharacterInventoryEmptyCheckEffectIniField.BAG_NOT_EMPTY_EVENT.getKey());
		this.emptyBagEffect = params.get(CharacterInventoryEmptyCheckEffectIniField.BAG_EMPTY_EFFECT.getKey());
		this.notEmptyBagEffect = params.get(CharacterInventoryEmptyCheckEffectIniField.BAG_NOT_EMPTY_EFFECT.getKey());
	}

	@Override
	public TileEffectDefinition<CharacterInventoryEmptyCheckEffectIniField> copy()
	{
		// Returns a new unconfigured instance. The parsed branch names and flag are not carried
		// over.
		return new CharacterInventoryEmptyCheckEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long time)
	{
		CharacterBase character = findCharacterAt(session, source, time);
		if(character == null)
		{
			return;
		}

		if(playerOnly && !CharacterType.PLAYER.getKey().equals(character.getTypeName()))
		{
			return;
		}

		// Empty means zero stacks. A bag holding a single stack of any size counts as not empty.
		final boolean isEmpty = character.getAnimator().getStacks().getStackCount() == 0;

		// Discover the value to fire off
		final String eventName = isEmpty ? emptyBagEvent : notEmptyBagEvent;
		final String effectName = isEmpty ? emptyBagEffect : notEmptyBagEffect;

		// The event and the effect for the chosen branch are independent, so either, both or
		// neither may run.
		if(eventName != null && !eventName.isEmpty())
		{
			session.getEffectState().scheduleEvent(session, eventName, source, target, time);
		}

		if(effectName != null && !effectName.isEmpty())
		{
			TileEffectDefinition effectDef = session.getEffectState().getTileEffectLibrary().getDefinition(effectName);
			// An effect name not found in the library is skipped without a log message.
			if(effectDef != null)
			{
				applyDefinition(session, effectDef, source, target, time);
			}
		}
	}
}
