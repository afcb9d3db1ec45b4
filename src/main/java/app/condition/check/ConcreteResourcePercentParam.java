/*
 * Declares the two config keys read by the concrete-resource percent expression: which resource to
 * measure, and the percent that scales its fill ratio. Both default to an empty string.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ConcreteResourcePercentParam implements ConfigKey {
    CONCRETE_RESOURCE("concrete_resource", "", "config", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    /**
     * The expression falls back to 1 when this value is missing or does not parse.
     */
    PERCENT_OF_MAX("percent_of_max", "", "config", AttributeType.PERCENT);

    private final String key;
    private final String defaultValue;

    ConcreteResourcePercentParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }
}
