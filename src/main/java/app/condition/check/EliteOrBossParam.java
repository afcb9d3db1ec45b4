/*
 * Declares the two boolean switches NpcEliteOrBossCheck reads, "is_boss" and "is_elite", both with
 * the default "false". NpcEliteOrBossCheck passes these defaults to parseBooleanWithFallback, so
 * getDefault supplies the fallback value.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * Is Boss or Elite
 */
public enum EliteOrBossParam implements ConfigKey {

    REQUIRE_BOSS("is_boss", "false", "config", AttributeType.BOOLEAN),
    REQUIRE_ELITE("is_elite", "false", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    EliteOrBossParam(String key, String defaultValue, String group, AttributeType type) {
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
