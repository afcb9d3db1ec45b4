package com.brararix.core.effect.ephemera.base;

import app.geometry.Tile;
import app.game.session.GameSession2;

/**
 * Recreates a stored ephemera on the character with unique id hostId standing on tile at depth,
 * from its start time and its turn and time limits.
 */
public interface CharacterEphemeraCreatingEffect {
    void createCharacterEphemera(GameSession2<?> session, long turnLimit, long startTime, long timeLimit,
                                 String hostId, Tile tile, long depth);
}
