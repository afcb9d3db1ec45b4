/*
 * Config keys and string defaults for the statistic effects, shared by the increment and set
 * effects. The constructor that takes a StandardTileEffectIniField copies that field's key and
 * default, so both effects use the standard name entry. Only the key and the default are kept for
 * lookups.
 */
package com.brararix.core.effect.stat;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerStatisticIncrementEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Holds a statistic key or name, which is resolved by StatisticType.fromKeyOrName.
     */
    PLAYER_STATISTIC("player_stat", "Tiles Walked", "config", AttributeType.PLAYER_LONG_STATISTIC_NAME),
    /**
     * The default "1" is the parse fallback used by both effects when the amount is missing or
     * cannot be parsed.
     */
    AMOUNT("amount", "1", "config", AttributeType.LONG),
    ;

    private final String key;
    private final String defaultValue;

    PlayerStatisticIncrementEffectIniField(StandardTileEffectIniField cfgField)
    {
        this(cfgField.getKey(), cfgField.getDefault(), cfgField.getSection(), cfgField.getValueType());
    }

    PlayerStatisticIncrementEffectIniField(String key, String defaultValue, String category, AttributeType type)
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
