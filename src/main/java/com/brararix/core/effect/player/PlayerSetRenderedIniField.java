/*
 * Config keys for PlayerSetRenderedEffect: the shared effect name and a boolean "render" entry
 * defaulting to "true". Each is exposed by key and default through ConfigKey.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerSetRenderedIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	IS_RENDERED("render", "true", "Config", AttributeType.BOOLEAN),
	;
	
	private final String key, defaultValue;
	
	/**
	 * Takes the key and default from the standard name field, so every effect reads the same name
	 * entry.
	 */
	PlayerSetRenderedIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerSetRenderedIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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
