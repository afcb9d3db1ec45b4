/*
 * Lists the configuration keys for IfThenEffect: the named filter, an event, an effect and an
 * ordered effect list for each outcome, and two boolean flags. The sections group the keys into
 * config, true and false. Only the key and the default string are stored and returned through
 * ConfigKey.
 */
package com.brararix.core.effect.ifthen;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum IfThenEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * If an empty filter name reaches IfThenEffect, it is not treated as absent. Only null returns
     * early there, so an empty name goes on to the filter-set lookup.
     */
    IF_THEN("if_then",
            "",
            "config",
            AttributeType.NAMED_IF_THEN),
    EVENT_IF_TRUE("event_if_true",
            "",
            "true",
            AttributeType.EVENT_GUID),
    EFFECT_IF_TRUE("effect_if_true",
            "",
            "true",
            AttributeType.EFFECT_GUID),
    /**
     * Effects in this list run after the single effect and event of the true branch.
     */
    EFFECT_LIST_IF_TRUE("effect_list_if_true",
            "",
            "true",
            AttributeType.EFFECT_LIST_ORDERABLE),
    EVENT_IF_FALSE("event_if_false",
            "",
            "false",
            AttributeType.EVENT_GUID),
    EFFECT_IF_FALSE("effect_if_false",
            "",
            "false",
            AttributeType.EFFECT_GUID),
    /**
     * Effects in this list run after the single effect and event of the false branch.
     */
    EFFECT_LIST_IF_FALSE("effect_list_if_false",
            "",
            "false",
            AttributeType.EFFECT_LIST_ORDERABLE),
    /**
     * With both flags at their default "false", the filter tests tileA and the triggered effects
     * get tileA as start.
     */
    IS_CHECK_TARGET("is_check_target",
            "false",
            "config",
            AttributeType.BOOLEAN),
    IS_REVERSED("is_reversed",
            "false",
            "config",
            AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    IfThenEffectIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    IfThenEffectIniField(final String key,
                        final String defaultValue,
                        final String section,
                        final AttributeType clazz)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
