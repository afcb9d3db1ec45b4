/*
 * Declares the single value key that the constant expression reads its text from, with an empty
 * default.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ConstantParam implements ConfigKey {
    /**
     * Its STRING attribute type matches the type the constant expression reports.
     */
    VALUE("value", "", "config", AttributeType.STRING);

    private final String key;
    private final String defaultValue;

    ConstantParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
