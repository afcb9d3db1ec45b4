/*
 * Config keys for the set light effect: the shared tile effect name and set_color, whose default
 * text is the hex color 0xffffffff. Values are looked up through getKey and getDefault.
 */
package com.brararix.core.effect.light.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SetLightBaseIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * SetLightEffectBase reads this key in loadParams and passes the raw value to Color.parse.
     */
    SET_COLOR("set_color", "0xffffffff", "config", AttributeType.COLOR),

    ;

    private final String key;
    private final String defaultText;

    SetLightBaseIniField(StandardTileEffectIniField tileEffectType)
    {
        this(tileEffectType.getKey(), tileEffectType.getDefault(), tileEffectType.getSection(), tileEffectType.getValueType());
    }

    SetLightBaseIniField(String key, String defaultText, String section, AttributeType attributeType)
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
