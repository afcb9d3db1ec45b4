/*
 * Declares the configuration keys of the enchant effect, each with its key string and default
 * text. loadParams uses those defaults as fallbacks when it parses the five boolean flags. The
 * four list keys have empty defaults and are passed to the list decoder without a fallback.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemEnchantEffectIniField
        implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default of false makes the origin tile the work tile.
     */
    IS_USE_TARGET_TILE("is_use_target_tile", "false", "config", AttributeType.BOOLEAN),
    /**
     * Together with the next key, this flag is passed to the item database's ability pick; by
     * default only non-curse abilities are allowed.
     */
    IS_INCLUDE_CURSES("is_include_curses", "false", "enchants", AttributeType.BOOLEAN),
    IS_INCLUDE_NON_CURSES("is_include_non_curses", "true", "enchants", AttributeType.BOOLEAN),
    /**
     * By default only equipped items are enchanted; floor items are enchanted only when
     * is_run_on_floor_items is set to true.
     */
    IS_RUN_ON_GEAR("is_run_on_equipped_items", "true", "items", AttributeType.BOOLEAN),
    IS_RUN_ON_FLOOR("is_run_on_floor_items", "false", "items", AttributeType.BOOLEAN),
    /**
     * Of the four list keys, the _enchanted pair runs after any item was enchanted and the _NOT_
     * pair runs otherwise.
     */
    EFFECTS_ENCHANTED("effects_if_enchanted", "", "work", AttributeType.EFFECT_LIST_ORDERABLE),
    EFFECTS_NOT_ENCHANTED("effects_if_NOT_enchanted", "", "work", AttributeType.EFFECT_LIST_ORDERABLE),
    EVENTS_ENCHANTED("events_if_enchanted", "", "work", AttributeType.EVENT_LIST),
    EVENTS_NOT_ENCHANTED("events_if_NOT_enchanted", "", "work", AttributeType.EVENT_LIST);

    private final String key;
    private final String defaultValue;

    private ItemEnchantEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    private ItemEnchantEffectIniField(final String key,
                                                      final String value,
                                                      final String categoryId,
                                                      final AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = value;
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
