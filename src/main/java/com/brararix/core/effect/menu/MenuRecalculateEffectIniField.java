/*
 * Enum of configuration keys for the menu recalculate effect: four boolean flags, each defaulting
 * to "false". Each constant exposes its ini key and default text through ConfigKey.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuRecalculateEffectIniField implements ConfigKey
{
    /**
     * Shares the standard effect-name key and default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * With every flag at its "false" default, the effect performs no refresh.
     */
    IS_RECALCULATE_RESOURCES("is_recalculate_resource_menus", "false", "config", AttributeType.BOOLEAN),

    IS_RECALCULATE_ITEM_HIGHLIGHTS("is_recalculate_item_highlights", "false", "config", AttributeType.BOOLEAN),
    IS_RECALCULATE_NPC_HIGHLIGHTS("is_recalculate_npc_highlights", "false", "config", AttributeType.BOOLEAN),
    /**
     * This flag only affects the refresh run for the NPC highlight flag above.
     */
    IS_NPC_RECALCULATE_VISIBILITY("is_recalculate_npc_visibility", "false", "config", AttributeType.BOOLEAN)
    ;


    private final String key;
    private final String defaultValue;

    MenuRecalculateEffectIniField(StandardTileEffectIniField standardTileEffectIniField)
    {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    MenuRecalculateEffectIniField(String key, String defaultValue, String section, AttributeType type)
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
