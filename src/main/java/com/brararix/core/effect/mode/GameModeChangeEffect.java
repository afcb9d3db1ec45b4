package com.brararix.core.effect.mode;

import app.game.session.GameSession2;
import app.state.GamePlayMode;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Sets the game play mode from an effect.
 */
public class GameModeChangeEffect extends TileEffectBase<GameModeChangeEffectIniField> implements NoTileEffectDefinition<GameModeChangeEffectIniField> {

    private GamePlayMode gameMode;

    public GameModeChangeEffect() {
        super(GameModeChangeEffect.class.getSimpleName(), "6b15349d-95cf-415e-87d5-b47aeca9bf00", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        // The label is read straight from the params map, so the enum default is not applied here
        // and a missing key hands null to fromLabel.
        this.gameMode = GamePlayMode.fromLabel(params.get(GameModeChangeEffectIniField.GAME_PLAY_MODE.getKey()));
    }

    @Override
    public TileEffectDefinition<GameModeChangeEffectIniField> copy() {
        return new GameModeChangeEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        Log2.infoWith("Setting game mode from effect: " + gameMode, this);
        session.getEffectState().setMode(gameMode);

        // Only a switch to normal mode stamps the player's last update time with the session's
        // current time. Other modes leave that time as it was.
        if (GamePlayMode.NORMAL == gameMode) {
            session.getItemState().getPlayerEntity().setLastUpdate(session.getEphemeralStore().getTimeMs());
        }
    }

}
