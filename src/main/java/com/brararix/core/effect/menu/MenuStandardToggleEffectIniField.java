/*
 * Lists the configuration keys for MenuStandardToggleEffect, with each constant exposing a key and
 * a default string through ConfigKey. The name entry copies the shared tile effect field, and the
 * menu entry names which built-in menu to toggle.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuStandardToggleEffectIniField
implements ConfigKey
{

    /**
     * Delegates to the shared tile effect name field so that the key and default match it.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The target_menu value is what MenuStandardToggleEffect passes to MenuTab.fromValue; it is
     * typed as a standard menu.
     */
    STANDARD_MENU_NAME(

        "target_menu",
        "",
        "config",
        AttributeType.MENU_STANDARD
    ),
    ;

    private final String configKey;
    private final String defaultValue;

    MenuStandardToggleEffectIniField(final StandardTileEffectIniField field)
    {
        this(
            field.getKey(),
            field.getDefault(),
            field.getSection(),
            field.getValueType()
        );
    }

    /**
     * Keeps just the key and default that getKey and getDefault report.
     */
    MenuStandardToggleEffectIniField(final String configKey,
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
