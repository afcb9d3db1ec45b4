/*
 * Declares the single configuration key, "value", that BooleanCheck reads in loadParams; the
 * constant stores its key string and an empty-string default and returns them through the
 * ConfigKey accessors.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum BooleanParam implements ConfigKey {

    VALUE("value", "", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    BooleanParam(String key, String defaultValue, String group, AttributeType type) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}
