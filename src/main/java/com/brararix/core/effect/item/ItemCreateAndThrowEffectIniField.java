/*
 * Declares the keys that ItemCreateAndThrowEffect.loadParams reads, the item definition guid and
 * the enchant chance, plus the shared effect-name entry. Each key and default is exposed through
 * ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemCreateAndThrowEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	ITEM_DEFINITION_GUID( "item_definition_guid", "", "config", AttributeType.ITEM_DEFINITION_GUID),
	/**
	 * This effect reads the chance under enchant_chance. The default of 0 matches the parse
	 * fallback, so enchanting is off unless it is configured.
	 */
	ENCHANT_CHANCE( "enchant_chance", "0", "config", AttributeType.PERCENT),
	;

	private final String key;
	private final String defaultValue;

	ItemCreateAndThrowEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCreateAndThrowEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
