/*
 * Static checks the log effects use to decide whether a message about a tile should reach the
 * player. Both require first that the player entity's creation time equals the given
 * originCreatedAt. They then test the tile, by distance or by visited state.
 */
package com.brararix.core.effect.log;

import app.game.session.GameSession2;
import app.geometry.Tile;
import entity.CharacterBase;

public class LogLib {

    private LogLib() {
    }

    public static boolean isNearby(GameSession2<?> gs, Tile origin, long originCreatedAt)
    {
        CharacterBase playerUnit = gs.getItemState().getPlayerEntity();

        // If the player doesn't match, just abort
        if(playerUnit.getCreatedAt() != originCreatedAt)
        {
            return false;
        }

        final double distance = playerUnit.getLocation().distanceSquaredTo(origin);
        // The test passes at exactly 1024, and also for a NaN distance because NaN > 1024 is
        // false; 1025 fails.
        return !(distance > 1024.0);
    }

    public static boolean isVisible(GameSession2<?> gs, Tile origin, long originCreatedAt)
    {
        CharacterBase playerUnit = gs.getItemState().getPlayerEntity();

        if(playerUnit.getCreatedAt() != originCreatedAt)
        {
            return false;
        }

        if(!gs.getItemState().isVisited(origin))
        {
            return false;
        }

        return true;
    }


}
