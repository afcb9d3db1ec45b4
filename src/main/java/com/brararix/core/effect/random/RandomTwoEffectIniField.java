/*
 * Names the keys RandomTwoEffect reads: two effect GUIDs, two event GUIDs and chance_of_one, plus
 * the shared tile effect name. The chance default ".5" is the fallback handed to the float parser
 * in RandomTwoEffect, an even split between the two branches. Each constant stores only its key
 * and default, even though its constructor also receives a section and a value type.
 */
package com.brararix.core.effect.random;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum RandomTwoEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME)
    , EFFECT_ONE("effect_one", "", "config", AttributeType.EFFECT_GUID)
    , EFFECT_TWO("effect_two", "", "config", AttributeType.EFFECT_GUID)

    , EVENT_ONE("event_one", "", "config", AttributeType.EVENT_GUID)
    , EVENT_TWO("event_two", "", "config", AttributeType.EVENT_GUID)
    , CHANCE_OF_ONE("chance_of_one", ".5", "config", AttributeType.PERCENT)
    ;

    private final String key;
    private final String defaultValue;

    RandomTwoEffectIniField(StandardTileEffectIniField key)
    {
        this(key.getKey(), key.getDefault(), key.getSection(), key.getValueType());
    }

    RandomTwoEffectIniField(String key, String defaultValue, String section, AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() { return key; }

    @Override
    public String getDefault() { return defaultValue; }

}
