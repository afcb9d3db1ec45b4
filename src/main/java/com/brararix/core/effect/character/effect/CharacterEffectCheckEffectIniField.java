/*
 * Config keys for CharacterEffectCheckEffect, grouped by section. The config section holds the
 * effect id to look for, the logging and source-tile flags, and fail_chance with default "0.5".
 * The effects section holds the two orderable effect lists, and the events section holds the two
 * event ids.
 */
package com.brararix.core.effect.character.effect;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterEffectCheckEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    EFFECT_TO_CHECK_FOR("effect_to_check_for", "", "config", AttributeType.CHARACTER_EFFECT_GUID),
    IS_LOG_ROLL_RESULTS("is_log_roll_results", "false", "config", AttributeType.BOOLEAN),
    IS_CHECK_IN_SOURCE_TILE("is_check_in_source", "false", "config", AttributeType.BOOLEAN),
    /**
     * Stored as a string here; the effect parses it to a float and compares it with a random draw.
     */
    FAIL_CHANCE("fail_chance", "0.5", "config", AttributeType.PERCENT),

    SUCCESS_EFFECT_LIST("success_effects", "", "effects", AttributeType.EFFECT_LIST_ORDERABLE),
    FAILED_EFFECT_LIST("fail_effects", "", "effects", AttributeType.EFFECT_LIST_ORDERABLE),

    SUCCESS_EVENT("success_event", "", "events", AttributeType.EVENT_GUID),
    FAILED_EVENT("fail_event", "", "events", AttributeType.EVENT_GUID);

    private final String key, defaultValue;

    CharacterEffectCheckEffectIniField(StandardTileEffectIniField quest) {
        this(quest.getKey(), quest.getDefault(), quest.getSection(), quest.getValueType());
    }

    CharacterEffectCheckEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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
