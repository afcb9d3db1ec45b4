/*
 * Checks whether the bag of the character on the source tile is full, then branches on the result.
 * For the matching case it schedules the configured event and applies the configured tile effect.
 * loadParams fills the branch names and the player-only flag that applyDirectional reads. Until
 * then the names stay null, which the null checks treat as "do nothing".
 */
package com.brararix.core.effect.character.item;

import app.creature.CharacterType;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import game.item.stack.ItemStack;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Checks if the bag is full or not
 */
public class CharacterInventoryFullCheckEffect extends TileEffectBase<CharacterInventoryFullCheckEffectIniField> implements DirectionalTileEffectDefinition<CharacterInventoryFullCheckEffectIniField>
{
	private String fullBagEvent;
	private String notFullBagEvent;
	private String fullBagEffect;
	private String notFullBagEffect;
	/**
	 * When true, only characters whose type name equals the player type key are checked.
	 */
	private boolean playerOnly;

	/**
	 * Default constructor
	 */
	public CharacterInventoryFullCheckEffect()
	{
		super(CharacterInventoryFullCheckEffect.class.getSimpleName(), "41318586-dde4-490c-9fa4-2c1cd7dba1d1", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);

		CharacterInventoryFullCheckEffectIniField field = CharacterInventoryFullCheckEffectIniField.IS_PLAYER_ONLY;
		this.playerOnly = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

		// An absent key leaves the field null, which disables that branch just as an empty value
		// does.
		this.fullBagEvent = params.get(CharacterInventoryFullCheckEffectIniField.BAG_FULL_EVENT.getKey());
		this.notFullBagEvent = params.get(CharacterInventoryFullCheckEffectIniField.BAG_NOT_FULL_EVENT.getKey());
		this.fullBagEffect = params.get(CharacterInventoryFullCheckEffectIniField.BAG_FULL_EFFECT.getKey());
		this.notFullBagEffect = params.get(CharacterInventoryFullCheckEffectIniField.BAG_NOT_FULL_EFFECT.getKey());
	}

	@Override
	public TileEffectDefinition<CharacterInventoryFullCheckEffectIniField> copy()
	{
		// Returns a new instance with none of this one's parsed settings.
		return new CharacterInventoryFullCheckEffect();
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

		// The bag is full when every slot holds a full stack
		final boolean isFull;
		{
			int i = 0;
			// The loop stops at the first stack that has no definition or is not full. Example:
			// with 3 stacks where stack 1 is partial, it stops at i = 1 and isFull is false. With
			// 0 stacks the loop never runs and isFull stays true.
			final int max = character.getAnimator().getStacks().getStackCount();
			boolean isGood = true;

			while(i < max)
			{
				ItemStack iStack = character.getAnimator().getStacks().getStack(i);
				// A stack with no definition counts as not full, so one empty slot makes the whole
				// bag not full.
				if(iStack.getDefinition() == null || !iStack.isFull())
				{
					isGood = false;
					break;
				}
				i++;
			}

			isFull = isGood;
		}

		// Discover the value to fire off
		final String eventName = isFull ? fullBagEvent : notFullBagEvent;
		final String effectName = isFull ? fullBagEffect : notFullBagEffect;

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
