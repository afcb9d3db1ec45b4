/*
 * Lists the two configuration keys CharacterEffectCheck reads: "effect", the effect id to look
 * for, and "is_require_missing", whose stored default is "false". Each constant keeps its key and
 * default and returns them through the ConfigKey accessors.
 */
package app.condition.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum CharacterEffectParam implements ConfigKey {

    EFFECT("effect", "", "config", AttributeType.CHARACTER_EFFECT_GUID),
    IS_REQUIRE_MISSING("is_require_missing", "false", "config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    CharacterEffectParam(String key, String defaultValue, String group, AttributeType type) {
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
