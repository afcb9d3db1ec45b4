/*
 * Configuration keys read by FlagAddRemoveEffect, each with its key string and default text.
 * TILE_EFFECT_NAME reuses the shared standard field's values. The section and value type given to
 * the constructors are not stored.
 */
package com.brararix.core.effect.character.flag;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FlagAddRemoveEffectIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * loadParams reads this key without a fallback, so this default does not reach the effect.
     */
    FLAG_NAME("flag", "enable_ignore_clicks", "config", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),
    /**
     * loadParams falls back to this "true", so the flag is added when nothing says otherwise.
     */
    IS_ADD("is_add", "true", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    FlagAddRemoveEffectIniField(StandardTileEffectIniField template) {
        this(template.getKey(), template.getDefault(), template.getSection(), template.getValueType());
    }

    FlagAddRemoveEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
