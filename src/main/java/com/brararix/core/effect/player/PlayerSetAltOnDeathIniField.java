/*
 * Config keys for PlayerSetAltOnDeathEffect: the shared effect name, an orderable effect list and
 * an event list. Both lists default to an empty string and sit in their own sections.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerSetAltOnDeathIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	EFFECTS_LIST("effects_list", "", "Effects", AttributeType.EFFECT_LIST_ORDERABLE),
	EVENTS_LIST("events_list", "", "Events", AttributeType.EVENT_LIST),
	;
	
	private final String key, defaultValue;
	
	/**
	 * Takes the key and default from the standard name field, so the name entry matches the other
	 * effects.
	 */
	PlayerSetAltOnDeathIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerSetAltOnDeathIniField(String key, String defaultValue, String section, AttributeType type) {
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
