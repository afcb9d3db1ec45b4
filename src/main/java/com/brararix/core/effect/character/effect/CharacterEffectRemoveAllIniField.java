/*
 * Configuration keys read by CharacterEffectRemoveAll, each carrying its key string and default
 * text. TILE_EFFECT_NAME copies its data from the shared standard field. Both constructors accept
 * a section and value type but do not store them, so only the key and default are exposed.
 */
package com.brararix.core.effect.character.effect;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterEffectRemoveAllIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * loadParams falls back to this "false", which removes every effect.
     */
    IS_REMOVE_NEGATIVE_ONLY("is_remove_negative_only", "false", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Pulls all four values from the standard field and passes them to the other constructor.
     */
    CharacterEffectRemoveAllIniField(StandardTileEffectIniField template) {
        this(template.getKey(), template.getDefault(), template.getSection(), template.getValueType());
    }

    CharacterEffectRemoveAllIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
