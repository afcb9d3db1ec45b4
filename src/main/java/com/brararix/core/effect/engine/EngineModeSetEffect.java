/*
 * Defines an effect that takes no tile and switches the session's engine mode to a configured
 * GameState. loadParams resolves the mode from the engine_mode param, and applyNoTile passes it to
 * the session's mode state, or logs a warning and does nothing when no mode was resolved.
 */
package com.brararix.core.effect.engine;

import app.engine.GameState;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EngineModeSetEffect extends TileEffectBase<EngineModeSetEffectIniField> implements NoTileEffectDefinition<EngineModeSetEffectIniField> {
    /**
     * Stays null until loadParams runs, and after it whenever fromLabel returns null.
     */
    private GameState engineMode;

    public EngineModeSetEffect() {
        super(EngineModeSetEffect.class.getSimpleName(), "27d4ad67-f5d9-4789-a7e5-70812df0f297", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);

        // The raw param is handed straight to fromLabel, and the field's "game_play" default is
        // not substituted here.
        engineMode = GameState.fromLabel(params.get(EngineModeSetEffectIniField.ENGINE_MODE.getKey()));
    }

    @Override
    public TileEffectDefinition<EngineModeSetEffectIniField> copy() {
        // The copy has no mode until loadParams is called on it.
        return new EngineModeSetEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session) {
        // A null mode is reported with this effect's display name and then skipped, so the
        // session's mode is left as it was.
        if (engineMode == null) {
            Log2.warnWith("No engine mode set in " + getDisplayName() + ". Not running.", this);
            return;
        }

        session.getModeState().changeMode(session, engineMode);
    }
}
