package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.MoveRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines multiple rules with AND logic.
 * <p>
 * Every sub-check must return true for overall approval.
 * First failure short-circuits evaluation.
 * </p>
 *
 * @see MoveRule
 */
public class AllOfCheck implements MoveRule {
    private final List<MoveRule> checks;

    /**
     * Constructs a combined rule from the given sub-rules.
     *
     * @param checks the rules to combine with AND logic
     */
    public AllOfCheck(List<MoveRule> checks) {
        // The list is copied, so later changes to the caller's list have no effect here. The rules
        // themselves are shared.
        this.checks = new ArrayList<>(checks);
    }

    /**
     * Checks if every sub-rule accepts the tile.
     *
     * @param session     the session context
     * @param from        the originating tile
     * @param to          the destination tile to evaluate
     * @param z the z level of the move
     * @return true if all sub-checks pass
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        // Order matters, because rules after the first failure are never called. Stateful rules
        // placed later, such as RecordingCheck or ThresholdCheck, see nothing for that tile. An
        // empty list allows every tile.
        for (int i = 0; i < this.checks.size(); ++i) {
            if (!this.checks.get(i).isAllowed(session, from, to, z)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Obtains the first non-null best tile from any sub-rule.
     *
     * @return the best tile, or {@code null} if no rule has one
     */
    @Override
    public Tile getBestTile() {
        Tile result = null;

        // The first non-null start in list order wins. An empty list gives null.
        for (int i = 0; i < this.checks.size(); ++i) {
            result = this.checks.get(i).getBestTile();
            if (result != null) {
                break;
            }
        }

        return result;
    }
}
