/*
 * Configuration keys and default text values for the force-drop effect, read by
 * CharacterForceDropItemEffect.loadParams through getKey and getDefault.
 */
package com.brararix.core.effect.character.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

@SuppressWarnings("JavaDoc")
public enum CharacterForceDropItemEffectIniField implements ConfigKey
{
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	/**
	 * A value of zero or below makes the effect log a warning and drop nothing.
	 */
	NUMBER_OF_ITEMS("number_of_items", "1", "drop", AttributeType.INTEGER),
	/**
	 * The empty default turns off the per-item transfer log messages.
	 */
	LOG_TEXT("log_text", "", "drop", AttributeType.STRING_CLEAN),
	/**
	 * With "true", items leave the character on the source tile. With "false", the source and
	 * target tiles swap roles.
	 */
	IS_REMOVE_FROM_SOURCE("is_remove_from_source", "true", "drop", AttributeType.BOOLEAN);

	private final String key;
	private final String defaultValue;

	private CharacterForceDropItemEffectIniField(StandardTileEffectIniField field)
	{
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	private CharacterForceDropItemEffectIniField(String key, String defaultValue, String section, AttributeType type)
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
