/*
 * Holds the effect-name and save-slot keys that both SaveSlotLoadEffect and SaveSlotRestartEffect
 * read. Each constant keeps a key and a default string, which it hands out through ConfigKey.
 */
package com.brararix.core.effect.game;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SavedSlotIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * getDefault returns "Slot One", but the two effects read the raw parameter and do not fall
     * back to this value themselves.
     */
    SAVED_GAME_SLOT("save_slot", "Slot One", "config", AttributeType.SAVE_GAME_SLOT),
    ;

    private final String key;
    private final String defaultValue;

    SavedSlotIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    SavedSlotIniField(final String key, final String defaultValue, final String section, final AttributeType clazz)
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
