/*
 * Declares the one key, "value", from which FlagCheck reads its flag name; it is declared with
 * attribute type CHARACTER_FLAG_WITH_CUSTOM and an empty-string default, and the constant exposes
 * key and default through ConfigKey.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum FlagCheckParam implements ConfigKey {

    VALUE("value", "", "config", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),;

    private final String key;
    private final String defaultValue;

    FlagCheckParam(String key, String defaultValue, String group, AttributeType type) {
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
