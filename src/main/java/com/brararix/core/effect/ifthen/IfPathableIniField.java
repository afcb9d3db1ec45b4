/*
 * Lists the configuration keys for IfPathableEffect: three boolean flags that default to "false",
 * and an ordered effect list and an event list for each of the pathable and not-pathable outcomes.
 * The section strings group the keys into config, pathable and not-pathable, but only the key and
 * default are stored and returned through ConfigKey.
 */
package com.brararix.core.effect.ifthen;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum IfPathableIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_REVERSED("is_reversed",
            "false",
            "config",
            AttributeType.BOOLEAN),
    /**
     * When true, IfPathableEffect uses the primary cost function, and a character on the opposite
     * tile makes the result not pathable without any search.
     */
    IS_IGNORE_CHARACTERS("is_ignore_characters",
                        "false",
                        "config",
                        AttributeType.BOOLEAN),
    IS_CHARACTER_IN_TARGET("is_character_in_target",
            "false",
            "config",
            AttributeType.BOOLEAN),
    /**
     * An empty default means no names for that outcome. The effect lists are typed as orderable
     * because IfPathableEffect runs them in list order.
     */
    EFFECTS_PATHABLE("effects_pathable",
            "",
            "pathable",
            AttributeType.EFFECT_LIST_ORDERABLE),
    EVENTS_PATHABLE("events_pathable",
            "",
            "pathable",
            AttributeType.EVENT_LIST),
    EFFECTS_NOT_PATHABLE("effects_NOT_pathable",
            "",
            "not-pathable",
            AttributeType.EFFECT_LIST_ORDERABLE),
    EVENTS_NOT_PATHABLE("events_NOT_pathable",
            "",
            "not-pathable",
            AttributeType.EVENT_LIST),
    ;

    private final String key;
    private final String defaultValue;

    IfPathableIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    IfPathableIniField(final String key,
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
