/*
 * Enum of configuration keys for a loot-drop tile effect. Each constant pairs an ini key with the
 * default text a loader falls back to when the key is absent, and exposes both through ConfigKey.
 * The keys are grouped under the "config", "loot", "extra", "sounds" and "event" sections.
 */
package com.brararix.core.effect.loot;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum LootDropPerBiomeIniField implements ConfigKey
{
    /**
     * Reuses the shared effect-name key and default from StandardTileEffectIniField, so this key
     * matches the one other effect field enums use.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_START_IN_SOURCE("is_start_in_source", "true", "config", AttributeType.BOOLEAN),
    IS_END_IN_TARGET("is_end_in_target", "true", "config", AttributeType.BOOLEAN),
    HOW_MANY_MINIMUM("how_many_items_minimum", "1", "config", AttributeType.INTEGER),
    HOW_MANY_MAXIMUM("how_many_items_maximum", "1", "config", AttributeType.INTEGER),
    DELAY_BETWEEN("delay_between_items_ms", "0", "config", AttributeType.LONG),
    IS_THROW_AROUND_END_TILE("is_throw_around_end_tile", "false", "config", AttributeType.BOOLEAN),

    /**
     * There is one loot list per ring, from ring 0 to ring 6, and each defaults to empty text.
     */
    LOOT_LIST_RING_0("ring_0_prison_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_1("ring_1_sewer_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_2("ring_2_cave_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_3("ring_3_fire_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_4("ring_4_ice_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_5("ring_5_void_loot_list", "", "loot", AttributeType.LOOT_LIST),
    LOOT_LIST_RING_6("ring_6_tech_loot_list", "", "loot", AttributeType.LOOT_LIST),

    IS_DROP_INVENTORY("is_drop_inventory", "false", "config", AttributeType.BOOLEAN),
    /**
     * The two "extra" keys default to "0", so unless configured there is no added drop per depth
     * and no chance of dropping nothing.
     */
    EXTRA_DROP_PER_DEPTH("extra_drop_per_depth", "0", "extra", AttributeType.INTEGER),
    CHANCE_TO_DROP_NOTHING("chance_to_drop_nothing", "0", "extra", AttributeType.PERCENT_CLAMPED),

    START_EVENT_SOUND("start_event_sound", "", "sounds", AttributeType.SOUND_EFFECT_ALL),
    PER_ITEM_SOUND("per_item_sound", "", "sounds", AttributeType.SOUND_EFFECT_ALL),
    ITEM_LAND_EVENT("item_land_event", "", "event", AttributeType.EVENT_GUID),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Copies the key and default text from the shared standard field through the four-argument
     * constructor below.
     */
    LootDropPerBiomeIniField(StandardTileEffectIniField standardTileEffectIniField)
    {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    /**
     * Stores only the key and default text that getKey and getDefault later return.
     */
    LootDropPerBiomeIniField(String key, String defaultValue, String section, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }
}
