/*
 * Lists the parameter keys and string defaults that NpcCheckInChunkForEffect.loadParams reads. The
 * character set and ignore-dead flag sit under "config"; the effect and event lists are split into
 * "found" and "notFound" sections.
 */
package com.brararix.core.effect.character.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcCheckInChunkForIniField implements ConfigKey {

    /**
     * Copies the key and default of the standard tile effect name field, so this entry is shared
     * with other tile effects.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Decoded into a set that is compared with NPC owner names. The empty default leaves the
     * effect doing nothing but logging a warning.
     */
    CHARACTERS_TO_CHECK_FOR("check_for_characters", "", "config",
            AttributeType.CHARACTER_DEFINITION_GUID_LIST),

    IS_IGNORE_DEAD("is_ignore_dead", "true", "config",
            AttributeType.BOOLEAN),

    EVENTS_IF_FOUND("events_if_found", "", "found",
            AttributeType.EVENT_LIST),

    EFFECTS_IF_FOUND("effects_if_found", "", "found",
            AttributeType.EFFECT_LIST),

    EVENTS_NOT_FOUND("events_not_found", "", "notFound",
            AttributeType.EVENT_LIST),

    EFFECTS_NOT_FOUND("effects_not_found", "", "notFound",
            AttributeType.EFFECT_LIST),;

    private final String key;
    private final String defaultValue;

    NpcCheckInChunkForIniField(StandardTileEffectIniField f) {
        this(f.getKey(), f.getDefault(), f.getSection(), f.getValueType());
    }

    /**
     * Keeps only the key and default; the section and value type arguments are not stored.
     */
    NpcCheckInChunkForIniField(String key, String defaultVal, String cat, AttributeType t) {
        this.key = key;
        this.defaultValue = defaultVal;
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
