package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for ItemCostEffect, the item twin of ResourceCostEffect. Keys are matched exactly,
 * including the upper-case NOT.
 */
public enum ItemCostEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	ITEM_REQUIRED( "item_required", "", "cost", AttributeType.ITEM_DEFINITION_GUID),
	/**
	 * How many of the required item are taken. A character holding exactly this many pays.
	 */
	ITEM_COST_AMOUNT( "item_cost_amount", "1", "cost", AttributeType.LONG),
	/**
	 * An empty value means no follow-up, because null and empty keys are both skipped.
	 */
	EVENT_PAID( "event_paid", "", "config", AttributeType.EVENT_GUID),
	EVENT_NOT_PAID( "event_NOT_paid", "", "config", AttributeType.EVENT_GUID),
	EFFECT_PAID( "effect_paid", "", "config", AttributeType.EFFECT_GUID),
	EFFECT_NOT_PAID( "effect_NOT_paid", "", "config", AttributeType.EFFECT_GUID),
	/**
	 * With false, src stays the first tile and dst the second for both follow-ups.
	 */
	IS_REVERSE_DIRECTION( "is_reverse_direction", "false", "config", AttributeType.BOOLEAN),
	;

	private final String key;
	private final String defaultValue;

	ItemCostEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCostEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
