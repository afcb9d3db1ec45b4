package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.MoveRule;

/**
 * Null Object for blocking all movement.
 *
 * @see MoveRule
 */
public class RejectAllCheck implements MoveRule {
    /**
     * Always disallows all movement.
     * <p>
     * Returns false for every destination tile.
     * </p>
     *
     * @param session     the session context (ignored)
     * @param from        the origin tile (ignored)
     * @param to          the destination tile to evaluate
     * @param z the z level of the move
     * @return always false
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        // Placed in an AllOfCheck, this makes the whole combination reject every tile.
        return false;
    }

    /**
     * Obtains no best tile.
     *
     * @return always null
     */
    @Override
    public Tile getBestTile() {
        // Contributes nothing to AllOfCheck's search for a best tile.
        return null;
    }
}
