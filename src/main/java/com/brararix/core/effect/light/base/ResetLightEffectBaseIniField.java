/*
 * Config keys for the reset light effect, holding only the tile effect name entry; each constant
 * stores a key and a default text, read back through getKey and getDefault.
 */
package com.brararix.core.effect.light.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResetLightEffectBaseIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    ;

    private final String key;
    private final String defaultText;

    /**
     * Copies the key and default from the matching standard tile effect field, so the name entry
     * uses the same key as the standard field.
     */
    ResetLightEffectBaseIniField(StandardTileEffectIniField tileEffectType)
    {
        this(tileEffectType.getKey(), tileEffectType.getDefault(), tileEffectType.getSection(), tileEffectType.getValueType());
    }

    ResetLightEffectBaseIniField(String key, String defaultText, String section, AttributeType attributeType)
    {
        this.key = key;
        this.defaultText = defaultText;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultText;
    }
}
