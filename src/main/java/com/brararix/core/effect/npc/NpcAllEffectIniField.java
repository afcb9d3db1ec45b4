/*
 * Declares the three config keys NpcAllEffect reads, each with a key and a default string.
 * TILE_EFFECT_NAME copies its key and default from the shared StandardTileEffectIniField entry.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Applies effects or triggers events against all NPCs currently on the game board.
 *
 */
public enum NpcAllEffectIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * NpcAllEffect treats an empty value for either name the same as an unset one, and skips that
     * part.
     */
    EVENT_NAME("event_name", "", "Config", AttributeType.EVENT_GUID),
    EFFECT_NAME("effect_name", "", "Config", AttributeType.EFFECT_GUID),
    ;

    private final String key;
    private final String defaultValue;

    NpcAllEffectIniField(final StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    NpcAllEffectIniField(final String key, final String defaultValue, final String category, final AttributeType valueType) {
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
