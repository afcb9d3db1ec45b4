/*
 * Config keys and defaults for ResourceSetEffect, which looks each one up by getKey when loading
 * its parameter map.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** Sets the amount of a resource for a character.
 * eg Life to 5 */
public enum ResourceSetEffectIniField implements ConfigKey {
    /**
     * Reuses the shared tile-effect name key and its default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The empty default makes ResourceSetEffect fall back to Mana.
     */
    RESOURCE_TYPE("resource_type", "", "config", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM), // custom types ok, defaults to Mana
    LUMP_AMOUNT (      "lump_amount"  ,    "0", "config", AttributeType.LONG),
    PERCENT_AMOUNT  (      "percent_amount"  ,    "0.0", "config"  , AttributeType.PERCENT),
    ;

    private final String key;
    private final String defaultValue;

    ResourceSetEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Section and type are accepted, but only key and default are kept.
     */
    ResourceSetEffectIniField(String key, String defaultValue, String section, AttributeType type) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}
