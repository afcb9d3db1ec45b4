/*
 * Declares the configuration keys and default strings read by ItemSetEnchantmentInTile, exposing
 * each through ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemSetEnchantmentInTileIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    ENCHANT_TO_SET("enchant_to_set",
            "", "config", AttributeType.ENCHANTMENT),
    /**
     * ItemSetEnchantmentInTile reads this flag with a literal false fallback and reads
     * ENCHANT_TO_SET raw, so it applies neither default string.
     */
    IS_RUN_ON_ALL("is_run_on_all", "false", "config", AttributeType.BOOLEAN);

    private final String iniKey;
    private final String defaultValue;

    /**
     * Takes key, default, section and value type from the shared effect-name field.
     */
    ItemSetEnchantmentInTileIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    ItemSetEnchantmentInTileIniField(final String iniKey, final String defaultValue,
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
