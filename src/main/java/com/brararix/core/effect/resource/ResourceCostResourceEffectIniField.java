/*
 * Lists the configuration keys ResourceCostResourceEffect reads and the defaults returned by
 * getDefault. Section labels and attribute types are passed to the constructor but not stored.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResourceCostResourceEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME (StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The pay resource and the cost resource both default to Gold.
     */
    RESOURCE_PAY_TYPE ("resource_pay_type", "Gold",
            "cost", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    RESOURCE_COST_RESOURCE ("resource_cost_type", "Gold",
            "cost", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    /**
     * A default of 1 charges the full current value of the cost resource.
     */
    RESOURCE_COST_PERCENT_OF_CURRENT ("resource_cost_percent_current", "1",
            "cost", AttributeType.PERCENT),
    /**
     * The maximum adds nothing by default.
     */
    RESOURCE_COST_PERCENT_OF_MAX ("resource_cost_percent_max", "0",
            "cost", AttributeType.PERCENT),

    /**
     * Empty defaults chain nothing unless configured.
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

    ResourceCostResourceEffectIniField(StandardTileEffectIniField defaultField) {
        this(defaultField.getKey(), defaultField.getDefault(),
                defaultField.getSection(), defaultField.getValueType());
    }

    /**
     * Only the key and the default are kept.
     */
    ResourceCostResourceEffectIniField (String key, String defaultValue,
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
