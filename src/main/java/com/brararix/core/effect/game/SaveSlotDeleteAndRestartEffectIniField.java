/*
 * Lists the configuration keys and default values for an effect that works on a save slot, can
 * prompt the user, and carries the dialog and button texts. Each constant pairs a key with a
 * default string, and getKey and getDefault hand them out through ConfigKey. The constructor also
 * receives a section and an attribute type, but only the key and the default are stored in fields.
 */
package com.brararix.core.effect.game;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SaveSlotDeleteAndRestartEffectIniField implements ConfigKey
{
    /**
     * Takes the shared effect-name key and default from StandardTileEffectIniField through the
     * delegating constructor, so that key matches the other effect configurations.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    SAVED_GAME_SLOT("save_slot", "Slot One", "config", AttributeType.SAVE_GAME_SLOT),
    /**
     * The default is the string "true"; any reader has to parse it as a boolean.
     */
    IS_PROMPT_USER("is_prompt_user", "true", "config", AttributeType.BOOLEAN),
    YES_BUTTON_TEXT("button_text_yes", "Yes, Delete my Game", "config", AttributeType.STRING_CLEAN),
    NO_BUTTON_TEXT("button_text_no", "No, Keep my Game", "config", AttributeType.STRING_CLEAN),
    DIALOG_TEXT("dialog_text", "You have a game. Delete it?", "config", AttributeType.STRING_CLEAN_MULTI_LINE),
    ;

    private final String key;
    private final String defaultValue;

    SaveSlotDeleteAndRestartEffectIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    SaveSlotDeleteAndRestartEffectIniField(final String key,
                                           final String defaultValue,
                                           final String section,
                                           final AttributeType clazz)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
