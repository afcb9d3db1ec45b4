/*
 * Declares the dynamic_resource key that the dynamic-resource value expression reads to choose a
 * resource; its default is an empty string.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum DynamicResourceParam implements ConfigKey {
    DYNAMIC_RESOURCE("dynamic_resource", "", "config", AttributeType.DYNAMIC_RESOURCE_TYPE_WITH_CUSTOM);

    private final String key;
    private final String defaultValue;

    DynamicResourceParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
