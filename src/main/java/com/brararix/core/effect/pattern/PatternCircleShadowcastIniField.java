/*
 * Lists the config keys of the circular area effect, each with the string default used when the
 * parameter map lacks that key, grouped into Action and Cone sections. getKey gives the map key
 * and getDefault gives the fallback text that PatternCircleShadowcastEffect.loadParams parses. The
 * first constant borrows the shared standard name field so the name key matches other effects.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternCircleShadowcastIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // ################## Action ##################
    EFFECT_LIST("effect_list", "", "Action", AttributeType.EFFECT_LIST_ORDERABLE),
    /**
     * Empty defaults for the effect and event lists decode to no names, in which case the effect
     * visits tiles but makes no calls.
     */
    EVENT_LIST("event_list", "", "Action", AttributeType.EVENT_LIST),
    /**
     * Defaults to true, so calls run from the source outward unless configured otherwise.
     */
    IS_SOURCE_TO_DEST("is_source_to_dest", "true", "Action", AttributeType.BOOLEAN),

    // ################## Cone ##################
    PATTERN_LENGTH("pattern_length", "3", "Cone", AttributeType.DOUBLE),
    /**
     * Both checks default to true, which selects the OR-combined condition in the effect.
     */
    IS_USE_VISIBLE_CHECKS("is_use_visible_checks", "true", "Cone", AttributeType.BOOLEAN),
    IS_USE_DESTRUCTIBLE_CHECKS("is_use_destructible_checks", "true", "Cone", AttributeType.BOOLEAN),
    /**
     * Defaults to false, so the source tile is dropped from the area unless this is turned on.
     */
    IS_RUN_IN_ORIGIN("is_run_in_origin", "false", "Cone", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    PatternCircleShadowcastIniField(StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternCircleShadowcastIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
