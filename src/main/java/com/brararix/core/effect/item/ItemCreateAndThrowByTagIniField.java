package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemCreateAndThrowByTagIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * loadParams decodes this value into the list of tags to pick from.
	 */
	ITEM_TAGS("item_tags", "", "config", AttributeType.ITEM_TAGS),
	/**
	 * The key is "enchanted_chance", unlike "enchant_chance" in ItemCreateAndThrowEffectIniField.
	 * Each effect reads only its own key.
	 */
	ENCHANT_CHANCE("enchanted_chance", "0", "config", AttributeType.PERCENT)
	;

	private final String key;
	private final String defaultValue;

	ItemCreateAndThrowByTagIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCreateAndThrowByTagIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
