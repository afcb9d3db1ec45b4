/*
 * Refreshes player visibility by calling the player updater's on-move visibility update through
 * the session's update cycle. The effect reads nothing beyond what the base class loads, so
 * loadParams only forwards to it and copy builds a fresh instance from the no-argument
 * constructor.
 */
package com.brararix.core.effect.player;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * This effect triggers a refresh of the visibility shown by the player view.
 * It has no parameters of its own.
 */
public class PlayerVisibilityUpdateEffect extends TileEffectBase<PlayerVisibilityUpdateEffectIniField> implements NoTileEffectDefinition<PlayerVisibilityUpdateEffectIniField> {
    public PlayerVisibilityUpdateEffect()
    {
        // Registers under the simple class name with a fixed GUID string and the NO_TILE perform
        // type, which matches the applyNoTile override below.
        super(PlayerVisibilityUpdateEffect.class.getSimpleName(), "f5cbdaaa-60bf-499e-b37c-5bd43d70ad7e", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> keyValues)
    {
        super.loadParams(keyValues);
    }

    @Override
    public TileEffectDefinition<PlayerVisibilityUpdateEffectIniField> copy()
    {
        PlayerVisibilityUpdateEffect copy = new PlayerVisibilityUpdateEffect();
        return copy;
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        session.getUpdateCycle().getPlayerUpdater().updatePlayerVisibilityOnMove();
    }
}
