/*
 * Lists the config keys FireMarkTileEffect reads: the shared tile effect name copied from
 * StandardTileEffectIniField, and is_set_on_fire, whose default true is what the effect falls back
 * to.
 */
package com.brararix.core.effect.fire;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FireMarkTileEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_SET_ON_FIRE("is_set_on_fire", "true", "config", AttributeType.BOOLEAN)
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Passes on all four shared values, but only the key and the default are stored.
     */
    FireMarkTileEffectIniField(StandardTileEffectIniField manual) {
        this(manual.getKey(), manual.getDefault(), manual.getSection(), manual.getValueType());
    }

    FireMarkTileEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
