package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Only the shared name param exists: the item comes from the inventory selection and the event
 * from its THROW trigger script.
 */
public enum AimItemFromInventoryThrowEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME)
	;

	private final String key;
	private final String defaultValue;

	AimItemFromInventoryThrowEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	AimItemFromInventoryThrowEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
