package com.brararix.core.effect.ephemera.base;

import app.geometry.Tile;
import app.game.session.GameSession2;

/**
 * Duration is in ticks but the delay is in seconds. The sprite is chosen by the caller here,
 * unlike in EphemeraCreatingEffect.
 */
public interface CharacterEphemeraCreatingEffect {
    void createCharacterEphemera(GameSession2<?> sess, long offsetX, long offsetY, long durationTicks,
                                 String spriteName, Tile tile, long secondsDelay);
}
