/*
 * Config keys shared by CharacterEffectAdd and CharacterEffectRemove: the shared effect name, the
 * GUID of the character effect to add or remove, and the player-only flag, which defaults to
 * "false".
 */
package com.brararix.core.effect.character.effect;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterEffectAddOrRemoveIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    CHARACTER_EFFECT_GUID("character_effect", "", "config", AttributeType.CHARACTER_EFFECT_GUID),
    IS_PLAYER_ONLY("is_player_only", "false", "config", AttributeType.BOOLEAN);

    private final String key, defaultValue;

    /**
     * Copies the key, default, section and type of the shared field, so the effect name key
     * matches the other field enums here.
     */
    CharacterEffectAddOrRemoveIniField(StandardTileEffectIniField quest) {
        this(quest.getKey(), quest.getDefault(), quest.getSection(), quest.getValueType());
    }

    CharacterEffectAddOrRemoveIniField(String key, String defaultValue, String section, AttributeType type) {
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
