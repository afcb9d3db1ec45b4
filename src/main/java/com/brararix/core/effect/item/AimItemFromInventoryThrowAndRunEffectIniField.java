package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * As AimItemFromInventoryThrowEffectIniField, plus the event run when the aim starts.
 */
public enum AimItemFromInventoryThrowAndRunEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * Scheduled on the player's tile once aiming has started. Empty means none.
	 */
	EVENT_TO_RUN( "event_to_run", "", "config", AttributeType.EVENT_GUID),
	;

	private final String key;
	private final String defaultValue;

	AimItemFromInventoryThrowAndRunEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	AimItemFromInventoryThrowAndRunEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getDefault() {
		return this.defaultValue;
	}
}
