/*
 * Declares the decorator key that both decorator-count expressions read to choose which decorator
 * to count; its default is an empty string.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum DecoratorParam implements ConfigKey {
    DECORATOR_TO_COUNT("decorator", "", "config", AttributeType.DECORATOR_DEFINITION);

    private final String key;
    private final String defaultValue;

    DecoratorParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
