/*
 * Declares the two configuration keys for EngineModeSetEffect: the shared effect name and the
 * engine mode label, whose default is "game_play". Each constant keeps only its key and default
 * string.
 */
package com.brararix.core.effect.engine;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EngineModeSetEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    ENGINE_MODE(
            "engine_mode",
            "game_play",
            "config",
            AttributeType.ENGINE_MODE
    ),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Copies the standard name field's key, default, section and type, so the name key matches the
     * one other effects use.
     */
    EngineModeSetEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Section and value type are taken but not stored; getKey and getDefault expose the only kept
     * values.
     */
    EngineModeSetEffectIniField(final String key, final String defaultValue, final String section, final AttributeType valueType) {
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
