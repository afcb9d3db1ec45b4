/*
 * No-tile effect that opens the full list of leaderboards through the session's leaderboard
 * manager, with no parameters beyond its name. Before showing, it checks that the service is
 * enabled and then that the player is logged in. At the first check that fails it shows a popup
 * and stops.
 */
package com.brararix.core.effect.live;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class LeaderBoardShowAllEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

    public LeaderBoardShowAllEffect()
    {
        super(LeaderBoardShowAllEffect.class.getSimpleName(), "c95e7e19-076d-40e4-95c2-fadd71e54e9c", EffectPerformType.NO_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new LeaderBoardShowAllEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gs)
    {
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

        gs.getLeaderboardManager().showAllLeaderboards();
    }

}
