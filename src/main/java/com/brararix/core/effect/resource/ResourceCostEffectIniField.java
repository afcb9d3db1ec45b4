/*
 * Lists the configuration keys ResourceCostEffect reads and the defaults returned by getDefault.
 * Each constant also carries a section label and an attribute type, which the constructor receives
 * but does not store.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResourceCostEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME (StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Gold is the resource charged when no name is configured.
     */
    RESOURCE_TYPE ("resource_type", "Gold",
            "cost", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    /**
     * A zero flat amount combined with zero fractions yields a cost of 0.
     */
    RESOURCE_COST_AMOUNT ("resource_cost_amount", "0",
            "cost", AttributeType.LONG),
    /**
     * This is the fraction of the current value, multiplied directly; 0 disables it.
     */
    RESOURCE_COST_PERCENT_OF_CURRENT ("resource_cost_percent_current", "0",
            "cost", AttributeType.PERCENT),
    RESOURCE_COST_PERCENT_OF_MAX ("resource_cost_percent_max", "0",
            "cost", AttributeType.PERCENT),
    /**
     * Floating text is shown by default.
     */
    IS_SHOW_FLOATING_TEXT ("is_show_floating_text", "true",
            "cost", AttributeType.BOOLEAN),

    /**
     * Empty defaults mean no follow-up is chained unless configured.
     */
    EVENT_PAID ("event_paid", "",
            "config", AttributeType.EVENT_GUID),
    EVENT_NOT_PAID ("event_NOT_paid", "",
            "config", AttributeType.EVENT_GUID),
    EFFECT_PAID ("effect_paid", "",
            "config", AttributeType.EFFECT_GUID),
    EFFECT_NOT_PAID ("effect_NOT_paid", "",
            "config", AttributeType.EFFECT_GUID),
    /**
     * Follow-ups keep source-then-destination order by default.
     */
    IS_REVERSE_DIRECTION ("is_reverse_direction", "false",
            "config", AttributeType.BOOLEAN),

    ;

    private final String key;
    private final String defaultValue;

    ResourceCostEffectIniField (StandardTileEffectIniField defaultField) {
        this(defaultField.getKey(), defaultField.getDefault(),
                defaultField.getSection(), defaultField.getValueType());
    }

    /**
     * section and type are not used beyond the call.
     */
    ResourceCostEffectIniField (String key, String defaultValue,
                                String section, AttributeType type) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey () {
        return key;
    }

    @Override
    public String getDefault () {
        return defaultValue;
    }
}
