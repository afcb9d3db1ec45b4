/*
 * Config keys for the tutorial flag effect: the standard name entry plus a single boolean value.
 */
package com.brararix.core.effect.tutorial;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum TutorialSetFlagIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * "true" is the fallback given to parseBooleanWithFallback, so leaving this entry out turns
     * the tutorial on.
     */
    SET_FLAG("set_flag_value", "true", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    TutorialSetFlagIniField(StandardTileEffectIniField cfgField)
    {
        this(cfgField.getKey(), cfgField.getDefault(), cfgField.getSection(), cfgField.getValueType());
    }

    TutorialSetFlagIniField(String key, String defaultValue, String category, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
