/*
 * Enum of configuration keys for the configured-menu visibility effect: a target menu and whether
 * to show or hide it. Each constant exposes its ini key and default text through ConfigKey.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuSetConfiguredVisibileEffectIniField implements ConfigKey
{
    /**
     * Shares the standard effect-name key and default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * The attribute type restricts choices to configured menus that are not always visible; the
     * effect also checks this when it runs.
     */
    CONFIGURED_MENU_GUID("target_menu", "", "config", AttributeType.MENU_CONFIGURED_NOT_ALWAYS_VISIBLE),
    /**
     * Defaults to "true", so an unset value shows the menu.
     */
    IS_SET_VISIBLE("is_make_visible", "true", "config", AttributeType.BOOLEAN),
    ;


    private final String key;
    private final String defaultValue;

    MenuSetConfiguredVisibileEffectIniField(StandardTileEffectIniField standardTileEffectIniField)
    {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    MenuSetConfiguredVisibileEffectIniField(String key, String defaultValue, String section, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }
}
