/*
 * Lists the configuration keys read by the direction-relative state effect, each with its default
 * string. The values are booleans written as text, and the effect parses them with these defaults
 * as the fallback.
 */
package com.brararix.core.effect.character.state;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterSetStateDirectionRelativeIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_USE_CLOSEST_TO_PLAYER("is_use_closest_to_player", "true","config", AttributeType.BOOLEAN),
    IS_LOOK_AT_NON_WALKABLE("is_look_at_non_walkable", "true","config", AttributeType.BOOLEAN),
    IS_DECORATOR_ONLY("is_decorator_check_only", "true","config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Reuses the key, default, section and value type of the shared effect-name field.
     */
    CharacterSetStateDirectionRelativeIniField(StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    /**
     * Only the key and default are kept; the note and value type are accepted but not stored.
     */
    CharacterSetStateDirectionRelativeIniField(String key, String defaultValue, String note, AttributeType valueType) {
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
