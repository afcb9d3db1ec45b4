/*
 * Lists the parameter keys and string defaults that CharacterFactionCheck.loadParams reads.
 * Entries fall into a config section for the faction and flags, plus "found" and "notFound"
 * sections for the two effect and event lists.
 */
package com.brararix.core.effect.character.check;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterFactionCheckIniField implements ConfigKey {

    /**
     * Takes its key and default from the standard tile effect name field, so this effect reads the
     * same entry as other tile effects.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    FACTION_TO_CHECK_FOR("faction_to_find", "", "config",
            AttributeType.STRING),

    IS_RUN_WITH_NO_CHARACTER("is_run_with_no_character", "false", "config",
            AttributeType.BOOLEAN),

    IS_REVERSED("is_reversed", "false", "config",
            AttributeType.BOOLEAN),

    /**
     * Defaults to true, so dead characters count as no match unless the config says otherwise.
     */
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

    CharacterFactionCheckIniField(StandardTileEffectIniField f) {
        this(f.getKey(), f.getDefault(), f.getSection(), f.getValueType());
    }

    /**
     * Only the key and default are stored. The section and value type are accepted here but are
     * not kept or exposed by this enum.
     */
    CharacterFactionCheckIniField(String key, String defaultVal, String cat, AttributeType t) {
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
