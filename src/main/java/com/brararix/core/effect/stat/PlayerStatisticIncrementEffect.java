/*
 * Adds a configured amount to one player statistic when a directional tile effect fires, and for
 * NPC kill counts also bumps one tier-specific kill counter. loadParams fills the statistic and
 * amount fields from the config map, using the keys of PlayerStatisticIncrementEffectIniField.
 * applyDirectional then reads those fields, so it must run after loadParams to have any effect.
 * Until then the statistic is null and applying is a no-op.
 */
package com.brararix.core.effect.stat;

import app.stats.type.StatisticType;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class PlayerStatisticIncrementEffect extends TileEffectBase<PlayerStatisticIncrementEffectIniField> implements DirectionalTileEffectDefinition<PlayerStatisticIncrementEffectIniField>
{
    private StatisticType statistic;
    private long amount;

    public PlayerStatisticIncrementEffect()
    {
        super(
            PlayerStatisticIncrementEffect.class.getSimpleName(),
            "4ddc2ab2-9e30-4169-b713-85259aecf325",
            EffectPerformType.DIRECTIONAL_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        // If this lookup leaves statistic null, applyDirectional returns without changing
        // anything.
        statistic = StatisticType.fromKeyOrName(params.get(PlayerStatisticIncrementEffectIniField.PLAYER_STATISTIC.getKey()));
        // The AMOUNT default, "1", is passed as the fallback for the amount value.
        amount = ParseUtil.parseLongWithFallback(
            params.get(PlayerStatisticIncrementEffectIniField.AMOUNT.getKey()),
            PlayerStatisticIncrementEffectIniField.AMOUNT.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<PlayerStatisticIncrementEffectIniField> copy()
    {
        // The copy carries no loaded parameters, so its statistic stays null until loadParams is
        // called on it.
        return new PlayerStatisticIncrementEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile directionTile, Tile startTile, long depth)
    {
        // Exit early if we have no statistic
        if (null == statistic)
        {
            return;
        }

        // The main statistic is added before the NPC lookup, so it is already counted even when
        // the tier lookup below fails and returns.
        session.getPlayerState().add(statistic, amount);

        // Bump kill statistics as needed
        if (StatisticType.NPC_KILLS == statistic)
        {
            // Tier counters always grow by 1, whatever the configured amount, e.g. amount 3 adds 3
            // kills but only 1 elite kill.
            CharacterBase npc = findCharacterAt(session, directionTile, depth);
            if ((npc == null) || !(npc instanceof ScriptedNpc))
            {
                Log2.warnWith("Unable to find NPC for runt/elite/monstrous stat increment", this);
                return;
            }

            ScriptedNpc scriptedNpc = (ScriptedNpc)npc;
            // The tiers are tested in the order monstrous, elite, runt, so an NPC matching several
            // tiers counts only for the first. An NPC matching none adds no tier count.
            if (scriptedNpc.isMonstrous())
            {
                session.getPlayerState().add(StatisticType.NPC_MONSTROUS_KILLS, 1);
            }
            else if (scriptedNpc.isElite())
            {
                session.getPlayerState().add(StatisticType.NPC_ELITE_KILLS, 1);
            }
            else if (scriptedNpc.isRunt())
            {
                session.getPlayerState().add(StatisticType.NPC_RUNT_KILLS, 1);
            }
        }
    }
}
