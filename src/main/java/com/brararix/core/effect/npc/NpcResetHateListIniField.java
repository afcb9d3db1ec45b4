/*
 * Config keys for the hate-list reset effect: each constant keeps an ini key and a default string,
 * which the effect passes to ParseUtil alongside the value it looked up.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

import static b.b.a.t.types.AttributeType.*;

public enum NpcResetHateListIniField implements ConfigKey {

    // STANDARD TILE EFFECT ATTRIBUTES,
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // indicates whether or not this affects the source or the target
    IS_SOURCE("is_source_tile", "true", "Config", BOOLEAN),
    // resets hate list
    IS_HATE_LIST("is_hate_list", "false", "List", BOOLEAN),
    // resets friend list
    IS_FRIEND_LIST("is_friend_list", "false", "List", BOOLEAN);

    private final String key;
    private final String defaultValue;

    /**
     * Copies the key, default, section and value type from the standard field, so TILE_EFFECT_NAME
     * uses the same key as the other npc effects' enums.
     */
    NpcResetHateListIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Only the key and default are stored; the section and value type arguments are accepted but
     * not kept.
     */
    NpcResetHateListIniField(String key, String defaultValue, String configType, AttributeType valueType) {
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
