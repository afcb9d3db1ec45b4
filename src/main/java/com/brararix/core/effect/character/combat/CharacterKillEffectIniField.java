/*
 * Lists the parameter keys and string defaults that CharacterKillEffect.loadParams reads, all
 * under the "config" section besides the shared effect name.
 */
package com.brararix.core.effect.character.combat;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterKillEffectIniField implements ConfigKey {

    /**
     * Shares the standard tile effect name key and default with other tile effects.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_PLAYER_ALLOWED("is_player_allowed", "false", "config",
            AttributeType.BOOLEAN),

    IS_REVERSED("is_reversed", "false", "config",
            AttributeType.BOOLEAN),

    /**
     * Compared with each character's owner name; the empty default applies no type filter.
     */
    TARGET_CHARACTER_TYPES("allowed_target_character_types", "", "config",
            AttributeType.CHARACTER_DEFINITION_GUID_LIST),

    /**
     * The empty default means no log message is written when a character is killed.
     */
    TEXT_FOR_LOG("text_for_log", "", "config",
            AttributeType.STRING_CLEAN),;

    private final String key;
    private final String defaultValue;

    CharacterKillEffectIniField(StandardTileEffectIniField f) {
        this(f.getKey(), f.getDefault(), f.getSection(), f.getValueType());
    }

    CharacterKillEffectIniField(String key, String defaultVal, String cat, AttributeType t) {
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
