/*
 * Lists the configuration keys that ResourceCostAnyResourceEffect reads, each with the default
 * value returned by getDefault. Each constant is also given a section label and an attribute type,
 * but the constructor keeps only the key and the default.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResourceCostAnyResourceEffectIniField implements ConfigKey {
    /**
     * Takes its key, default, section and type from the shared standard field.
     */
    TILE_EFFECT_NAME (StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Defaults of true make both pay and cost concrete unless overridden.
     */
    IS_PAY_WITH_CONCRETE ("is_pay_with_concrete", "true",
            "pay", AttributeType.BOOLEAN),
    CONCRETE_PAY_RESOURCE ("concrete_pay_with_type", "Gold",
            "pay", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    CONCRETE_COST_RESOURCE ("concrete_cost_from_type", "Gold",
            "cost", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),

    IS_COST_FROM_CONCRETE ("is_cost_from_concrete", "true",
            "cost", AttributeType.BOOLEAN),
    /**
     * Dynamic names default to empty strings and are used only when the matching flag is false.
     */
    DYNAMIC_PAY_RESOURCE ("dynamic_pay_with_type", "",
            "pay", AttributeType.DYNAMIC_RESOURCE_TYPE_WITH_CUSTOM),
    DYNAMIC_COST_RESOURCE ("dynamic_cost_from_type", "",
            "cost", AttributeType.DYNAMIC_RESOURCE_TYPE_WITH_CUSTOM),

    /**
     * Empty defaults for events and effects mean nothing is chained unless configured.
     */
    EVENT_PAID ("event_paid", "",
            "config paid", AttributeType.EVENT_GUID),
    EVENT_NOT_PAID ("event_NOT_paid", "",
            "config not paid", AttributeType.EVENT_GUID),
    EFFECT_PAID ("effect_paid", "",
            "config paid", AttributeType.EFFECT_GUID),
    EFFECT_NOT_PAID ("effect_NOT_paid", "",
            "config not paid", AttributeType.EFFECT_GUID),

    ;

    private final String key;
    private final String defaultValue;

    /**
     * Delegates to the main constructor with every value copied from the standard field.
     */
    ResourceCostAnyResourceEffectIniField(StandardTileEffectIniField defaultField) {
        this(defaultField.getKey(), defaultField.getDefault(),
                defaultField.getSection(), defaultField.getValueType());
    }

    /**
     * section and type are accepted but not stored.
     */
    ResourceCostAnyResourceEffectIniField (String key, String defaultValue,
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
