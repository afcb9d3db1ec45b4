/*
 * Lists the configuration keys read by MenuSetHudVisibleEffect, with each constant exposing a key
 * and a default string through ConfigKey. The name entry delegates to the shared tile effect
 * field, and the visibility entry declares its own values.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuSetHudVisibleEffectIniField
implements ConfigKey
{

    /**
     * Takes its key and default from the shared tile effect name field instead of repeating them.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Its default "true" is the fallback that MenuSetHudVisibleEffect passes when it parses the
     * is_make_visible flag.
     */
    IS_SET_VISIBLE(

        "is_make_visible",
        "true",
        "config",
        AttributeType.BOOLEAN
    ),
    ;

    private final String configKey;
    private final String defaultValue;

    MenuSetHudVisibleEffectIniField(final StandardTileEffectIniField field)
    {
        this(
            field.getKey(),
            field.getDefault(),
            field.getSection(),
            field.getValueType()
        );
    }

    /**
     * Stores only the key and default that the ConfigKey getters return.
     */
    MenuSetHudVisibleEffectIniField(final String configKey,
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
