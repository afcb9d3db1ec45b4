package com.brararix.core.effect.ephemera.base;

import app.geometry.Tile;
import app.game.session.GameSession2;

/**
 * Recreates a stored ephemera on tile at depth, from its start time and its turn and time limits.
 */
public interface EphemeraCreatingEffect {
    void createEphemera(GameSession2<?> session, long turnLimit, long startTime, long timeLimit,
                        Tile tile, long depth);
}
