/*
 * Lists the configuration keys that SaveSlotUsedEffect reads: the save slot, plus an effect and an
 * event for each outcome of the used check. Each constant stores only its key and default string,
 * which it hands out through ConfigKey.
 */
package com.brararix.core.effect.game;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SaveSlotUsedEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    SAVED_GAME_SLOT("save_slot", "Slot One", "config", AttributeType.SAVE_GAME_SLOT),
    /**
     * The empty defaults stand for no effect or event on that branch, because SaveSlotUsedEffect
     * skips null or empty identifiers. The NOT keys are spelled in capitals, and the effect looks
     * them up through getKey, so this is where the spelling comes from.
     */
    EFFECT_USED("effect_used", "", "Effects", AttributeType.EFFECT_GUID),
    EFFECT_NOT_USED("effect_NOT_used", "", "Effects", AttributeType.EFFECT_GUID),
    EVENT_USED("event_used", "", "Events", AttributeType.EVENT_GUID),
    EVENT_NOT_USED("event_NOT_used", "", "Events", AttributeType.EVENT_GUID),
    ;

    private final String key;
    private final String defaultValue;

    SaveSlotUsedEffectIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    SaveSlotUsedEffectIniField(final String key,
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
