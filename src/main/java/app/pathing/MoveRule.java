package app.pathing;

import app.game.session.GameSession2;
import app.geometry.Tile;

/**
 * Decides whether one move between two tiles is allowed on the given z level.
 */
public interface MoveRule {
   boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z);

   Tile getBestTile();
}
