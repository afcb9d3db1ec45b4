/*
 * Lists the config keys that GameModeChangeEffect reads, each holding a key string and a default
 * string. A constant built from a StandardTileEffectIniField copies that entry's key and default.
 * The category and value type arguments are accepted by the constructor but not kept.
 */
package com.brararix.core.effect.mode;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Configuration fields for setting the current game mode.
 */
public enum GameModeChangeEffectIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The key game_play_mode is what loadParams looks up; the value found there is passed to
     * GamePlayMode.fromLabel.
     */
    GAME_PLAY_MODE("game_play_mode", "normal", "config", AttributeType.GAME_PLAY_MODE)
    ;

    private final String key;
    private final String defaultValue;

    GameModeChangeEffectIniField(final StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    GameModeChangeEffectIniField(final String key, final String defaultValue, final String category, final AttributeType valueType) {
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
