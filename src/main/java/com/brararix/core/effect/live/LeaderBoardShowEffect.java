/*
 * No-tile effect that shows one leaderboard, chosen by the leaderboard key in its parameters.
 * loadParams resolves the key to a PlayerStat. applyNoTile then runs three checks in order (a
 * board was resolved, the service is enabled, the player is logged in) and opens the board only
 * when all pass.
 */
package com.brararix.core.effect.live;

import app.game.session.GameSession2;
import app.util.log.Log2;
import statistics.PlayerStat;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class LeaderBoardShowEffect extends TileEffectBase<LeaderBoardIniField> implements NoTileEffectDefinition<LeaderBoardIniField> {

    /**
     * Stays null until loadParams runs, or if fromKey gives null for the key; in either case
     * applyNoTile only logs a warning.
     */
    private PlayerStat leaderBoard;

    public LeaderBoardShowEffect()
    {
        super(LeaderBoardShowEffect.class.getSimpleName(), "5d221a80-a2f6-4395-baf3-f6ff99f1122e", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        this.leaderBoard = PlayerStat.fromKey(params.get(LeaderBoardIniField.LEADER_BOARD_ID.getKey()));
    }

    @Override
    public TileEffectDefinition<LeaderBoardIniField> copy() {
        return new LeaderBoardShowEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gs)
    {
        if (leaderBoard == null) {
            Log2.warnWith("No leader board set for " + this.getName() , this);
            return;
        }

        if(!gs.getLeaderboardManager().isEnabled())
        {
            super.showPopup(gs, "Services not Available on device", "Ok");
            return;
        }

        if(!gs.getLeaderboardManager().isLoggedIn())
        {
            super.showPopup(gs, "Must sign in to view", "Ok");
            return;
        }

        gs.getLeaderboardManager().showLeaderboard(this.leaderBoard);
    }

}
