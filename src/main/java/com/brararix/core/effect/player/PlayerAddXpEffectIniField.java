/*
 * Declares the config keys, defaults, sections and value types for PlayerAddXpEffect. These are a
 * flat amount and a clamped percentage of next-level experience, both defaulting to "0", plus the
 * shared effect name entry.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerAddXpEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	AMOUNT("flat_amount", "0", "Config", AttributeType.INTEGER),
	PERCENT_OF_NEXT_LEVEL("percent_of_next_level", "0", "Config", AttributeType.PERCENT_CLAMPED),;
	
	private final String key, defaultValue;
	
	/**
	 * Reuses the standard name field's key and default, so this entry reads the same key as the
	 * other effects.
	 */
	PlayerAddXpEffectIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerAddXpEffectIniField(String key, String defaultValue, String section, AttributeType type) {
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	public String getDefault() {
		return defaultValue;
	}
}
