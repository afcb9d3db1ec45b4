/*
 * Declares the config keys a loot drop effect reads, grouped into config, extra, sounds and event
 * sections. Each key carries a default string that the effect hands to the parser as the fallback.
 * The first entry borrows the key and default of the shared standard tile effect field.
 */
package com.brararix.core.effect.loot;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum LootDropIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	IS_START_IN_SOURCE("is_start_in_source", "true", "config", AttributeType.BOOLEAN),
	IS_END_IN_TARGET("is_end_in_target", "true", "config", AttributeType.BOOLEAN),
	/**
	 * The rolled count lies between the minimum and the maximum, both included.
	 */
	HOW_MANY_MINIMUM("how_many_items_minimum", "1", "config", AttributeType.INTEGER),
	/**
	 * With both counts at their default of 1, exactly one item is rolled.
	 */
	HOW_MANY_MAXIMUM("how_many_items_maximum", "1", "config", AttributeType.INTEGER),
	/**
	 * The default of 0 means the throws are not staggered, and the per-item sound then plays once
	 * up front.
	 */
	DELAY_BETWEEN("delay_between_items_ms", "0", "config", AttributeType.LONG),
	IS_THROW_AROUND_END_TILE("is_throw_around_end_tile", "false", "config", AttributeType.BOOLEAN),

	LOOT_LIST("loot_list", "", "config", AttributeType.LOOT_LIST),
	LOOT_LIST_ELITE("loot_list_elite", "", "config", AttributeType.LOOT_LIST),
	IS_DROP_INVENTORY("is_drop_inventory", "false", "config", AttributeType.BOOLEAN),

	EXTRA_DROP_PER_DEPTH("extra_drop_per_depth", "0", "extra", AttributeType.INTEGER),
	/**
	 * Compared against a random float in [0,1) only when above zero, so the default of 0 never
	 * skips a drop.
	 */
	CHANCE_TO_DROP_NOTHING("chance_to_drop_nothing", "0", "extra", AttributeType.PERCENT_CLAMPED),

	START_EVENT_SOUND("start_event_sound", "", "sounds", AttributeType.SOUND_EFFECT_ALL),
	PER_ITEM_SOUND("per_item_sound", "", "sounds", AttributeType.SOUND_EFFECT_ALL),

	ITEM_LAND_EVENT("item_land_event", "", "event", AttributeType.EVENT_GUID),
	;

	private final String key;
	private final String defaultValue;

	LootDropIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	LootDropIniField(String key, String defaultValue, String section, AttributeType attributeType) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override public String getKey() {
		return key;
	}

	@Override public String getDefault() {
		return defaultValue;
	}
}
