package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for ItemBurnEffect.
 */
public enum ItemBurnEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * Decoded with ListCodec. Empty burns every item on the tile; otherwise an item burns when it
	 * carries one of the tags.
	 */
	ITEM_TAGS( "item_tags", "", "search", AttributeType.ITEM_TAGS),
	/**
	 * Scheduled once on the tile when anything burned. Empty means none.
	 */
	EVENT_BURNED( "event_burned", "", "config", AttributeType.EVENT_GUID),
	;

	private final String key;
	private final String defaultValue;

	ItemBurnEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemBurnEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
