/*
 * Lists the configuration keys for MenuToggleConfiguredVisibility, with each constant exposing a
 * key and a default string through ConfigKey. The name entry delegates to the shared tile effect
 * field, and the menu entry selects a configured menu by name.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuToggleConfiguredIniField
implements ConfigKey
{

    /**
     * Reuses the shared tile effect name entry's key and default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Uses the same target_menu key as the standard toggle, but is typed as a configured menu that
     * is not always visible, which matches the check in MenuToggleConfiguredVisibility.
     */
    CONFIGURED_MENU_NAME(

        "target_menu",
        "",
        "config",
        AttributeType.MENU_CONFIGURED_NOT_ALWAYS_VISIBLE
    ),
    ;

    private final String configKey;
    private final String defaultValue;

    MenuToggleConfiguredIniField(final StandardTileEffectIniField field)
    {
        this(
            field.getKey(),
            field.getDefault(),
            field.getSection(),
            field.getValueType()
        );
    }

    /**
     * Stores only the key and default used by the ConfigKey getters.
     */
    MenuToggleConfiguredIniField(final String configKey,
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
