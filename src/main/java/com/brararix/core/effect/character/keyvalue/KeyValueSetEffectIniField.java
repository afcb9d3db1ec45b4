/*
 * Lists the configuration keys for the key-value set effect: the shared effect name, the stat key
 * defaulting to character_name, and the value defaulting to an empty string.
 */
package com.brararix.core.effect.character.keyvalue;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum KeyValueSetEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    KEY("key", "character_name", "config", AttributeType.KEY_VALUE_KEY_WITH_CUSTOM),
    VALUE("value", "", "config", AttributeType.STRING);

    private final String key;
    private final String defaultValue;

    /**
     * Takes the key and default from the standard field, so the name entry matches other effects.
     */
    KeyValueSetEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Keeps only the key and the default that getKey and getDefault return.
     */
    KeyValueSetEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
