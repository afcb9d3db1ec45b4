/*
 * Config keys for the ability start-or-stop effect. The tile effect name key is copied from
 * StandardTileEffectIniField, so it keeps that field's key and default. The ability key defaults
 * to the sprint mode's label, and is_add defaults to "false".
 */
package com.brararix.core.effect.ability;

import app.npc.mode.MoveMode;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AbilityStartOrStopIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    ABILITY("ability", MoveMode.SPRINT.getLabel(), "config", AttributeType.ABILITY),
    /**
     * AbilityStartOrStopEffect.loadParams uses this default as the fallback for the add flag.
     */
    IS_ADD("is_add", "false", "config", AttributeType.BOOLEAN);

    private final String key;
    private final String defaultValue;

    /**
     * Delegates to the full constructor with the standard field's key, default, section and value
     * type.
     */
    AbilityStartOrStopIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(),
                field.getValueType());
    }

    AbilityStartOrStopIniField(final String key, final String defaultValue, final String section, final AttributeType attributeType)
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
