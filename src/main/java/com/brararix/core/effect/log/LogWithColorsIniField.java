/*
 * Declares the config keys read by a colored log effect: five text parts, each paired with a
 * message type key, plus two boolean visibility and distance filters. Each constant keeps its key
 * and default text, which getKey and getDefault return unchanged.
 */
package com.brararix.core.effect.log;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for LogWithColorsEffect. Each text part has its own message type, given by the
 * type's code ("0" to "3"); an empty type falls back to NONE.
 */
public enum LogWithColorsIniField implements ConfigKey {

    /**
     * Takes its key and default from the shared standard name field through the delegating
     * constructor.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Parts and types pair by their number word; every part and type defaults to empty text.
     */
    PART_ONE("part_one", "", "config", AttributeType.STRING_CLEAN),
    TYPE_ONE("type_one", "", "config", AttributeType.LOG_COLOR_TYPE),
    PART_TWO("part_two", "", "config", AttributeType.STRING_CLEAN),
    TYPE_TWO("type_two", "", "config", AttributeType.LOG_COLOR_TYPE),
    PART_THREE("part_three", "", "config", AttributeType.STRING_CLEAN),
    TYPE_THREE("type_three", "", "config", AttributeType.LOG_COLOR_TYPE),
    PART_FOUR("part_four", "", "config", AttributeType.STRING_CLEAN),
    TYPE_FOUR("type_four", "", "config", AttributeType.LOG_COLOR_TYPE),
    PART_FIVE("part_five", "", "config", AttributeType.STRING_CLEAN),
    TYPE_FIVE("type_five", "", "config", AttributeType.LOG_COLOR_TYPE),

    /**
     * Both filters are tested against the origin tile.
     */
    IS_ONLY_LOG_IF_VISIBLE("is_only_log_if_visible", "false", "config", AttributeType.BOOLEAN),
    /**
     * Defaults are kept as strings, so "false" here is text, not a boolean.
     */
    IS_ONLY_LOG_IF_NEARBY("is_only_log_if_nearby", "false", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultText;

    LogWithColorsIniField(StandardTileEffectIniField tileEffectType)
    {
        // Copies the standard field's values into the four-argument constructor.
        this(tileEffectType.getKey(), tileEffectType.getDefault(), tileEffectType.getSection(), tileEffectType.getValueType());
    }

    LogWithColorsIniField(String key, String defaultText, String section, AttributeType attributeType)
    {
        this.key = key;
        this.defaultText = defaultText;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultText;
    }
}
