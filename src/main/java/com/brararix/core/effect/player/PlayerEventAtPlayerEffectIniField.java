/*
 * Lists the config keys for PlayerEventAtPlayerEffect: the shared effect name, an event reference
 * and an effect reference. Both references default to empty, which that effect treats as unset.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerEventAtPlayerEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	EVENT_NAME("event_name", "", "Config", AttributeType.EVENT_GUID),
	EFFECT_NAME("effect_name", "", "Config", AttributeType.EFFECT_GUID),;
	
	private final String key, defaultValue;
	
	/**
	 * Copies the key and default from the standard name field, so every effect uses the same name
	 * entry.
	 */
	PlayerEventAtPlayerEffectIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerEventAtPlayerEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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
