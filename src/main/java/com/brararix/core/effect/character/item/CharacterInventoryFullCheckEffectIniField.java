/*
 * Configuration keys and default values for the full-bag check effect: four branch targets plus a
 * player-only flag, read by CharacterInventoryFullCheckEffect.loadParams.
 */
package com.brararix.core.effect.character.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

@SuppressWarnings("JavaDoc")
public enum CharacterInventoryFullCheckEffectIniField implements ConfigKey
{
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),


	/**
	 * Each of these four keys names the event or effect to run when the bag is or is not full. The
	 * empty default disables that branch.
	 */
	BAG_FULL_EVENT("event_if_bag_full", "", "event", AttributeType.EVENT_GUID),
	BAG_NOT_FULL_EVENT("event_if_bag_NOT_full", "", "event", AttributeType.EVENT_GUID),
	BAG_FULL_EFFECT("effect_if_bag_full", "", "effect", AttributeType.EFFECT_GUID),
	BAG_NOT_FULL_EFFECT("effect_if_bag_NOT_full", "", "effect", AttributeType.EFFECT_GUID),

	/**
	 * Parsed as a boolean that falls back to "false", so by default the check runs on any
	 * character type.
	 */
	IS_PLAYER_ONLY("is_only_run_on_player", "false", "config", AttributeType.BOOLEAN);

	private final String key;
	private final String defaultValue;

	private CharacterInventoryFullCheckEffectIniField(StandardTileEffectIniField field)
	{
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	private CharacterInventoryFullCheckEffectIniField(String key, String defaultValue, String section, AttributeType type)
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public String getDefault()
	{
		return defaultValue;
	}
}
