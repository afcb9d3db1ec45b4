/*
 * Declares the keys that ItemCreateAndThrowRandomEffect.loadParams reads, the item rarity name and
 * the enchant chance, plus the shared effect-name entry. Each key and default is exposed through
 * ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemCreateAndThrowRandomEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	ITEM_RARITY("item_rarity", "", "config", AttributeType.ITEM_RARITY),
	/**
	 * Configs for this effect must spell the key enchanted_chance. The default of 0 leaves
	 * enchanting off.
	 */
	ENCHANT_CHANCE("enchanted_chance", "0", "config", AttributeType.PERCENT)
	;

	private final String key;
	private final String defaultValue;

	ItemCreateAndThrowRandomEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCreateAndThrowRandomEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
