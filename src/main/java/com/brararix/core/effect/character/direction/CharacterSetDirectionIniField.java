/*
 * Config keys read by CharacterSetDirectionEffect: the shared effect name, a boolean choosing the
 * source tile that defaults to "true", and a direction given by its label, with LEFT_X's label as
 * the default.
 */
package com.brararix.core.effect.character.direction;

import app.geometry.Direction;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterSetDirectionIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_RUN_IN_SOURCE("is_run_in_source", "true", "config", AttributeType.BOOLEAN),
    DIRECTION("direction", Direction.LEFT_X.getLabel(), "config", AttributeType.XYZ_DIRECTION);

    private final String key, defaultValue;

    /**
     * Copies the key, default, section and type of the shared field, so the effect name key
     * matches the other field enums here.
     */
    CharacterSetDirectionIniField(StandardTileEffectIniField quest) {
        this(quest.getKey(), quest.getDefault(), quest.getSection(), quest.getValueType());
    }

    CharacterSetDirectionIniField(String key, String defaultValue, String section, AttributeType type) {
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
