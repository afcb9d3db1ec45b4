/*
 * Declares the keys that ItemCreateAndAddToInventoryEffect.loadParams reads: the item definition
 * to add and the events run on failure and success, plus the shared effect-name entry. Each key
 * and default is exposed through ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemCreateAndAddToInventoryEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * loadParams looks values up by this exact key text, so renaming a key changes which
	 * configured value reaches the effect.
	 */
	ITEM_TO_ADD( "item_to_add", "", "config", AttributeType.ITEM_DEFINITION_GUID),
	FAIL_EVENT( "fail_event", "", "config", AttributeType.EVENT_GUID),
	SUCCESS_EVENT( "success_event", "", "config", AttributeType.EVENT_GUID),
	;

	private final String key;
	private final String defaultValue;

	ItemCreateAndAddToInventoryEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCreateAndAddToInventoryEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
