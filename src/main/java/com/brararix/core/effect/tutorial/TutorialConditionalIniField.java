/*
 * Config keys for the tutorial conditional effect. Besides the standard name entry, it has four
 * list entries grouped by branch, and each list defaults to an empty string.
 */
package com.brararix.core.effect.tutorial;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum TutorialConditionalIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The effect lists are typed as orderable because their entries run one after another in list
     * order.
     */
    EFFECTS_IF_TUTORIAL("tutorial_effects", "", "if tutorial", AttributeType.EFFECT_LIST_ORDERABLE),
    EFFECTS_IF_NOT_TUTORIAL("not_tutorial_effects", "", "if not tutorial", AttributeType.EFFECT_LIST_ORDERABLE),
    /**
     * The event lists are handed to scheduleEvent instead of being run at once.
     */
    EVENTS_IF_TUTORIAL("tutorial_events", "", "if tutorial", AttributeType.EVENT_LIST),
    EVENTS_IF_NOT_TUTORIAL("not_tutorial_events", "", "if not tutorial", AttributeType.EVENT_LIST),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Reuses the standard entry's key and default so the effect name is configured like other
     * effects.
     */
    TutorialConditionalIniField(StandardTileEffectIniField cfgField)
    {
        this(cfgField.getKey(), cfgField.getDefault(), cfgField.getSection(), cfgField.getValueType());
    }

    TutorialConditionalIniField(String key, String defaultValue, String category, AttributeType type)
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
