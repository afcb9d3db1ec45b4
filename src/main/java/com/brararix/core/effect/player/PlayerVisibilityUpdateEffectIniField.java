/*
 * Lists the configuration keys for the visibility update effect; its single constant reuses the
 * shared tile effect name entry. The delegating constructor pulls key, default, section and value
 * type from that shared entry, but each constant stores and exposes only the key and default
 * through ConfigKey.
 */
package com.brararix.core.effect.player;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerVisibilityUpdateEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME)
    ;


    private final String key;
    private final String defaultValue;

    PlayerVisibilityUpdateEffectIniField(StandardTileEffectIniField key)
    {
        this(key.getKey(), key.getDefault(), key.getSection(), key.getValueType());
    }

    PlayerVisibilityUpdateEffectIniField(String key, String defaultValue, String section, AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() { return key; }

    @Override
    public String getDefault() { return defaultValue; }

}
