package com.brararix.core.effect.ephemera.base;

import app.geometry.Tile;
import app.game.session.GameSession2;

/**
 * Duration is in ticks while the delay is in seconds, so callers must convert each separately.
 */
public interface EphemeraCreatingEffect {
    void createEphemera(GameSession2<?> sess, long offsetX, long offsetY, long durationTicks,
                        Tile tile, long secondsDelay);
}
