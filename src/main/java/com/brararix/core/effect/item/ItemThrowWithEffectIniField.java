/*
 * Declares the configuration keys and default strings read by ItemThrowWithEffect, exposing each
 * through ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemThrowWithEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    ITEM_DEFINITION_GUID("item_to_throw",
            "", "config", AttributeType.ITEM_DEFINITION_GUID),
    /**
     * ItemThrowWithEffect reads both boolean keys with a literal false fallback and reads the GUID
     * and event keys raw, so it applies none of these default strings.
     */
    IS_ADD_AT_DESTINATION("is_add_item_to_floor", "false", "config", AttributeType.BOOLEAN),
    IS_CANT_LAND_ON_WALL("is_cant_land_on_wall", "false", "config", AttributeType.BOOLEAN),
    EVENT_TO_RUN("event_to_run_on_impact", "", "config", AttributeType.EVENT_GUID);

    private final String iniKey;
    private final String defaultValue;

    /**
     * Takes key, default, section and value type from the shared effect-name field.
     */
    ItemThrowWithEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Stores the key and default returned by getKey and getDefault.
     */
    ItemThrowWithEffectIniField(final String iniKey, final String defaultValue,
                                final String section, final AttributeType itemTags) {
        this.iniKey = iniKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return this.iniKey;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }
}
