package app.pathing;

import app.game.session.GameSession2;
import app.geometry.Tile;

/**
 * Decides whether one move between two tiles is allowed under the given flags.
 */
public interface MoveRule {
   boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long flags);

   Tile getBestTile();
}
