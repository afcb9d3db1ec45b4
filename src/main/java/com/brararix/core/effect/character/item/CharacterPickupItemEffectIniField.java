/*
 * Configuration keys and default values for the pickup effect: tag filter, tile choice and log
 * verb, read by CharacterPickupItemEffect.loadParams.
 */
package com.brararix.core.effect.character.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

@SuppressWarnings("JavaDoc")
public enum CharacterPickupItemEffectIniField implements ConfigKey
{
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	/**
	 * Decoded with ListCodec into the tag filter. An empty value lets any item be picked up.
	 */
	ITEM_TAGS("item_tags", "", "pickup", AttributeType.ITEM_TAGS),
	/**
	 * "true" picks up on the source tile, and "false" on the target tile.
	 */
	IS_RUN_IN_SOURCE("is_run_in_source", "true", "pickup", AttributeType.BOOLEAN),
	/**
	 * This verb is posted between the character name and the item name in the log line.
	 */
	LOG_VERB("log_verb", " picked up ", "pickup", AttributeType.STRING_CLEAN);

	private final String key;
	private final String defaultValue;

	private CharacterPickupItemEffectIniField(StandardTileEffectIniField field)
	{
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	private CharacterPickupItemEffectIniField(String key, String defaultValue, String section, AttributeType type)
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
