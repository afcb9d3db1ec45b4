/*
 * Config keys for the leaderboard effects: the shared tile effect name and the leaderboard id,
 * which defaults to empty text. Each constant keeps only its key and default text.
 */
package com.brararix.core.effect.live;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum LeaderBoardIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Both the show and update effects read this key and turn it into a PlayerStat with
     * PlayerStat.fromKey.
     */
    LEADER_BOARD_ID("leaderboard", "", "config", AttributeType.LEADER_BOARD),

    ;

    private final String key;
    private final String defaultText;

    LeaderBoardIniField(StandardTileEffectIniField tileEffectType)
    {
        this(tileEffectType.getKey(), tileEffectType.getDefault(), tileEffectType.getSection(), tileEffectType.getValueType());
    }

    LeaderBoardIniField(String key, String defaultText, String section, AttributeType attributeType)
    {
        this.key = key;
        this.defaultText = defaultText;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultText;
    }

}
