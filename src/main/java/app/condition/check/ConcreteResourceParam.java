/*
 * Declares the single concrete_resource config key, which the concrete-resource value expression
 * reads from its parameter map to pick a resource.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * getKey gives the map key to look up, and getDefault gives the empty fallback text.
 */
public enum ConcreteResourceParam implements ConfigKey {
    CONCRETE_RESOURCE("concrete_resource", "", "config", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM);

    private final String key;
    private final String defaultValue;

    ConcreteResourceParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
