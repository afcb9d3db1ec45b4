/*
 * Configuration keys for PatternPerItemPatternEffect: one reverse flag plus an effects key and an
 * events key for each of the five attack patterns, each pair grouped under its own section label.
 * Every list default is an empty string, so a pattern left unset runs nothing. Constants expose
 * their key and default through ConfigKey.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternPerItemPatternIniField implements ConfigKey{

    /**
     * Shares key and default with the standard tile effect name entry.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The "false" default here agrees with the literal fallback used in loadParams.
     */
    IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),

    /**
     * Effect lists use the orderable list type since effects run in stored order; event lists use
     * the plain event list type.
     */
    SINGLE_EFFECTS("single_effects", "", "pattern_1_single", AttributeType.EFFECT_LIST_ORDERABLE),
    SINGLE_EVENTS("single_events", "", "pattern_1_single", AttributeType.EVENT_LIST),

    LEFT_RIGHT_EFFECTS("left_right_effects", "", "pattern_3_left_right", AttributeType.EFFECT_LIST_ORDERABLE),
    LEFT_RIGHT_EVENTS("left_right_events", "", "pattern_3_left_right", AttributeType.EVENT_LIST),

    THRUST_EFFECTS("thrust_effects", "", "pattern_2_thrust", AttributeType.EFFECT_LIST_ORDERABLE),
    THRUST_EVENTS("thrust_events", "", "pattern_2_thrust", AttributeType.EVENT_LIST),

    HALF_CIRCLE_EFFECTS("half_circle_effects", "", "pattern_5_half_circle", AttributeType.EFFECT_LIST_ORDERABLE),
    HALF_CIRCLE_EVENTS("half_circle_events", "", "pattern_5_half_circle", AttributeType.EVENT_LIST),

    FULL_CIRCLE_EFFECTS("full_circle_effects", "", "pattern_8_full_circle", AttributeType.EFFECT_LIST_ORDERABLE),
    FULL_CIRCLE_EVENTS("full_circle_events", "", "pattern_8_full_circle", AttributeType.EVENT_LIST),
    ;

    private final String key;
    private final String defaultValue;

    PatternPerItemPatternIniField(StandardTileEffectIniField standardTileEffectIniField) {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    PatternPerItemPatternIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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
