/*
 * Config keys and default strings read by CharacterFaceTowardsEffect, with the shared effect name
 * key taken from StandardTileEffectIniField; is_reversed and the reset flag both default to
 * "false".
 */
package com.brararix.core.effect.character.direction;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterFaceTowardsIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),
    IS_RESET_ANIMATION_TIME("is_reset_last_animation_time", "false", "config", AttributeType.BOOLEAN);

    private final String key, defaultValue;

    /**
     * Copies the key, default, section and type of the shared field, so the effect name key
     * matches the other field enums here.
     */
    CharacterFaceTowardsIniField(StandardTileEffectIniField quest) {
        this(quest.getKey(), quest.getDefault(), quest.getSection(), quest.getValueType());
    }

    CharacterFaceTowardsIniField(String key, String defaultValue, String section, AttributeType type) {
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
