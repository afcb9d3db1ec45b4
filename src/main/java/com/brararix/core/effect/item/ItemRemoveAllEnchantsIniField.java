/*
 * Names the configuration keys and default strings read by the enchantment-removal effect,
 * exposing each through ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemRemoveAllEnchantsIniField implements ConfigKey {
    /**
     * Reuses the shared effect-name key and default so this effect reads its name the same way as
     * the others.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    REMOVE_FROM_ALL_EQUIPPED("remove_from_all_equipped",
            "false", "config", AttributeType.BOOLEAN),
    REMOVE_FROM_ALL_BAG("remove_from_all_bag",
            "false", "config", AttributeType.BOOLEAN),
    REMOVE_CURSES("remove_negative_enchants",
            "false", "config", AttributeType.BOOLEAN),
    REMOVE_NON_CURSES("remove_positive_enchants",
            "false", "config", AttributeType.BOOLEAN),
    ;

    private final String iniKey;
    private final String defaultValue;

    /**
     * Copies key, default, section and value type from the shared field into the main constructor.
     */
    ItemRemoveAllEnchantsIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Stores the key and default that getKey and getDefault return.
     */
    ItemRemoveAllEnchantsIniField(final String iniKey, final String defaultValue,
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
