/*
 * Declares integer keys min_value and max_value with defaults "0" and "100", giving a range of 0
 * to 100 when neither is set.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum RangeConfig implements ConfigKey {
    MIN_VALUE("min_value", "0", "config", AttributeType.INTEGER),
    MAX_VALUE("max_value", "100", "config", AttributeType.INTEGER);

    private final String key;
    private final String defaultValue;

    RangeConfig(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
