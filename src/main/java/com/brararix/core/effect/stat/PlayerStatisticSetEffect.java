/*
 * loadParams reads the statistic and amount through the increment effect's config keys, so one
 * config entry fits either effect. applyNoTile writes the amount with set instead of add, which
 * discards the earlier value. If no statistic was loaded or recognised, applying does nothing.
 */
package com.brararix.core.effect.stat;

import app.stats.type.StatisticType;
import app.util2.ParseUtil;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Sets one player statistic to a configured amount without a target tile. It uses the same
 * config keys as PlayerStatisticIncrementEffect.
 */
public class PlayerStatisticSetEffect extends TileEffectBase<PlayerStatisticIncrementEffectIniField> implements NoTileEffectDefinition<PlayerStatisticIncrementEffectIniField>
{
    private StatisticType statistic;
    private long amount;

    public PlayerStatisticSetEffect()
    {
        super(
            PlayerStatisticSetEffect.class.getSimpleName(),
            "115f5a9b-83df-43d2-8321-b31169ba1ec3",
            EffectPerformType.NO_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        // This parsing is the same as in the increment effect, including the "1" fallback for a
        // missing or bad amount.
        statistic = StatisticType.fromKeyOrName(params.get(PlayerStatisticIncrementEffectIniField.PLAYER_STATISTIC.getKey()));
        amount = ParseUtil.parseLongWithFallback(
            params.get(PlayerStatisticIncrementEffectIniField.AMOUNT.getKey()),
            PlayerStatisticIncrementEffectIniField.AMOUNT.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<PlayerStatisticIncrementEffectIniField> copy()
    {
        // The copy starts unconfigured and needs its own loadParams call.
        return new PlayerStatisticSetEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        // Exit early if we have no statistic
        if (null == statistic)
        {
            return;
        }

        // Replaces the stored value, e.g. a stored 40 with amount 1 becomes 1. Unlike the
        // increment effect, no kill-tier counters are touched here.
        session.getPlayerState().set(statistic, amount);
    }
}
