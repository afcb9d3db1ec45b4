/*
 * Declares the config keys, with their string defaults, that the fill effect reads in loadParams.
 * The boolean and radius defaults apply when a value is missing or cannot be parsed.
 * TILE_EFFECT_NAME copies the key and default of the shared standard field.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternFillEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    TARGET_EFFECT_LIST("target_effects", "", "Config", AttributeType.EFFECT_LIST_ORDERABLE),
    /**
     * "true" keeps the source tile among the fill targets.
     */
    IS_FILL_CENTER("is_fill_center", "true", "Config", AttributeType.BOOLEAN),
    IS_DIRECTION_REVERSED("is_reverse_direction", "false", "Config", AttributeType.BOOLEAN),
    /**
     * The default radius of two tiles is passed unchanged to the range query.
     */
    RADIUS_TILE_SIZE("radius_tile_size", "2", "Config", AttributeType.DOUBLE),
    ;

    private final String key;
    private final String defaultValue;

    PatternFillEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternFillEffectIniField(String key, String def, String set, AttributeType type) {
        this.key = key;
        this.defaultValue = def;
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
