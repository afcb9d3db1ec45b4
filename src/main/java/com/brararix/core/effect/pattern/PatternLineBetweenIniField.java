/*
 * Lists the configuration keys and their string defaults read by
 * PatternLineBetweenEffect.loadParams. Each constant is built from a key, a default, a section
 * label and an attribute type, and getKey and getDefault expose the key and default through
 * ConfigKey.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum  PatternLineBetweenIniField implements ConfigKey {

    /**
     * Reuses the key and default of the shared tile effect name entry through the delegating
     * constructor.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    EFFECT_LIST("effects", "", "Config", AttributeType.EFFECT_LIST_ORDERABLE),
    EVENT_LIST("events", "", "Config", AttributeType.EVENT_LIST),
    /**
     * Together with the end-tile default below, a line skips its start tile but runs on its end
     * tile unless configured otherwise.
     */
    IS_RUN_AT_START("is_run_at_start_tile", "false", "Config", AttributeType.BOOLEAN),
    IS_RUN_AT_END("is_run_at_end_tile", "true", "Config", AttributeType.BOOLEAN),
    IS_REVERSED_PATH("is_reverse_path", "false", "Config", AttributeType.BOOLEAN),
    IS_REVERSED_EXECUTION("is_reverse_execution", "false", "Config", AttributeType.BOOLEAN),

    /**
     * Both path options default off, so the line walk is judged by the recorder alone.
     */
    IS_PATH_LIKE_CHARACTER("is_path_like_character", "false", "Path As", AttributeType.BOOLEAN),
    IS_PATH_LIKE_PROJECTILE("is_path_like_projectile", "false", "Path As", AttributeType.BOOLEAN),
    IS_USE_CHARACTER_RANGE_DISTANCE("is_use_character_range_distance", "false", "Distance", AttributeType.BOOLEAN),
    IS_USE_CONFIG_DISTANCE("is_use_max_distance", "false", "Distance", AttributeType.BOOLEAN),
    /**
     * With default "0" and is_use_max_distance on, applyDirectional logs and skips, so a positive
     * value has to be configured.
     */
    MAX_TILE_DISTANCE("max_tile_distance", "0", "Distance", AttributeType.DOUBLE),
    ;

    private final String key;
    private final String defaultValue;

    PatternLineBetweenIniField(StandardTileEffectIniField standardTileEffectIniField) {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    PatternLineBetweenIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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
