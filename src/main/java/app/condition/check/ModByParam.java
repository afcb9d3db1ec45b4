/*
 * Declares the mod_by key for the turn-modulo expression, defaulting to "2"; the expression also
 * falls back to 2 when the value does not parse.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ModByParam implements ConfigKey {
    MOD_BY("mod_by", "2", "config", AttributeType.INTEGER);

    private final String key;
    private final String defaultValue;

    ModByParam(final String key, final String defaultValue, final String section, final AttributeType attributeType) {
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
