/*
 * Lists the configuration keys read by QuickBarSetVisibleEffect, with each constant exposing a key
 * and a default string through ConfigKey. The name entry delegates to the shared tile effect
 * field, and the visibility entry declares its own boolean key.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SetVisibleEffectIniField
implements ConfigKey
{

    /**
     * Copies its key and default from the shared tile effect name field.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Its key is is_set_visible, unlike the is_make_visible key of the HUD and highlight fields,
     * and its default "true" is the parse fallback.
     */
    IS_SET_VISIBLE(

        "is_set_visible",
        "true",
        "config",
        AttributeType.BOOLEAN
    ),
    ;

    private final String configKey;
    private final String defaultValue;

    SetVisibleEffectIniField(final StandardTileEffectIniField field)
    {
        this(
            field.getKey(),
            field.getDefault(),
            field.getSection(),
            field.getValueType()
        );
    }

    /**
     * Keeps just the key and default that the getters return.
     */
    SetVisibleEffectIniField(final String configKey,
                             final String defaultValue,
                             final String section,
                             final AttributeType type)
    {
        this.configKey = configKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return configKey;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
