/*
 * No-tile effect that hands a configured leaderboard to the leaderboard manager's queue.
 * loadParams resolves the leaderboard key to a PlayerStat. applyNoTile skips a missing board, and
 * for a hardcore board it skips any player whose death count is above zero. A hardcore score is
 * therefore queued only from a run with no recorded deaths.
 */
package com.brararix.core.effect.live;

import app.game.session.GameSession2;
import app.stats.type.StatisticType;
import app.util.log.Log2;
import statistics.PlayerStat;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class LeaderBoardUpdateEffect extends TileEffectBase<LeaderBoardIniField> implements NoTileEffectDefinition<LeaderBoardIniField> {

    private PlayerStat leaderBoard;

    public LeaderBoardUpdateEffect()
    {
        super(LeaderBoardUpdateEffect.class.getSimpleName(), "afb303db-d219-4a58-b08b-4e6fd73a5192", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        this.leaderBoard = PlayerStat.fromKey(params.get(LeaderBoardIniField.LEADER_BOARD_ID.getKey()));
    }

    @Override
    public TileEffectDefinition<LeaderBoardIniField> copy() {
        return new LeaderBoardUpdateEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gs) {

        if (this.leaderBoard == null) {
            Log2.warnWith("No leader board set for " + this.getName() , this);
            return;
        }

        // Example: a hardcore board with PLAYER_DEATHS of 1 logs a warning and returns. With 0
        // deaths, or on a non-hardcore board, the death count plays no part and the board is
        // queued.
        if(leaderBoard.isHardcore())
        {
            long deaths = gs.getPlayerState().get(StatisticType.PLAYER_DEATHS);
            if(deaths > 0)
            {
                Log2.warnWith("Ignoring " + this.leaderBoard.getLabel() + " update, player has died prior.", this);
                return;
            }
        }

        gs.getLeaderboardManager().queueBoard(this.leaderBoard);
    }

}
