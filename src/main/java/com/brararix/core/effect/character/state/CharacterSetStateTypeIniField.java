/*
 * Configuration keys shared by the two state-setting effects in this package: the effect name and
 * the character state label, each with a default string.
 */
package com.brararix.core.effect.character.state;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterSetStateTypeIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    CHARACTER_STATE("character_state", "idle_right","config", AttributeType.CHARACTER_STATE_TYPE),
    ;

    private final String key;
    private final String defaultValue;

    CharacterSetStateTypeIniField(StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    /**
     * Stores only the key and default; the note and value type are dropped.
     */
    CharacterSetStateTypeIniField(String key, String defaultValue, String note, AttributeType valueType) {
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
