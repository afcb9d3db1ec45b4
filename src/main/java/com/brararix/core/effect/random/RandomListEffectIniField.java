/*
 * Declares the two configuration keys of the random list effect: the shared tile effect name and
 * effect_list, whose string RandomListEffect decodes with ListCodec. Each constant stores only its
 * key and default; the constructor accepts the section and value type but keeps neither.
 */
package com.brararix.core.effect.random;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum RandomListEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME)

    , EFFECT_LIST("effect_list", "", "config", AttributeType.EFFECT_LIST)
    ;

    private final String key;
    private final String defaultValue;

    RandomListEffectIniField(StandardTileEffectIniField key)
    {
        this(key.getKey(), key.getDefault(), key.getSection(), key.getValueType());
    }

    RandomListEffectIniField(String key, String defaultValue, String section, AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() { return key; }

    @Override
    public String getDefault() { return defaultValue; }

}
