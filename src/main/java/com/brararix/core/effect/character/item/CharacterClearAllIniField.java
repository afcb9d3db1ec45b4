/*
 * Configuration keys and default text values for the tile effect that clears a character's bag.
 * Each constant holds a key and a default, and a constant built from a StandardTileEffectIniField
 * copies that field's key, default, section and type.
 */
package com.brararix.core.effect.character.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

@SuppressWarnings("JavaDoc")
public enum CharacterClearAllIniField implements ConfigKey
{

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * CharacterClearAllInventory parses this key as a boolean. The default "false" leaves equipped
	 * gear in place.
	 */
	IS_REMOVE_EQUIPPED("is_remove_equipped_gear", "false", "config", AttributeType.BOOLEAN);

	private final String key;
	private final String defaultValue;

	/**
	 * Reuses the shared effect-name field, so this key matches the one that other effect enums
	 * use.
	 */
	private CharacterClearAllIniField(StandardTileEffectIniField field)
	{
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	private CharacterClearAllIniField(String key, String defaultValue, String section, AttributeType type)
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
