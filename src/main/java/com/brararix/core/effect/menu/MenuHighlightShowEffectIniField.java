/*
 * Enum of configuration keys for the menu highlight effect. It names which HUD menu to highlight
 * and which effects to run on tap. Each constant exposes its ini key and default text through
 * ConfigKey.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuHighlightShowEffectIniField implements ConfigKey
{
    /**
     * Shares the standard effect-name key and default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * This is a HUD menu type identifier, turned into a MenuIdentifier by MenuIdentifier.fromGuid
     * in the effect.
     */
    MENU_HIGHLIGHT("menu_to_highlight", "", "config", AttributeType.HUD_MENU_TYPE_ID),
    /**
     * The value is an encoded list, decoded with ListCodec into effect GUIDs; its order is the
     * order in which they run.
     */
    EFFECTS_ON_TAP("effects_on_tap", "", "config", AttributeType.EFFECT_LIST_ORDERABLE)
    ;


    private final String key;
    private final String defaultValue;

    MenuHighlightShowEffectIniField(StandardTileEffectIniField standardTileEffectIniField)
    {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    MenuHighlightShowEffectIniField(String key, String defaultValue, String section, AttributeType type)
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
