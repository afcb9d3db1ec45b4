package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.MoveRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorates a delegate rule and records every tile checked.
 * <p>
 * Delegates all decisions to the underlying rule and appends
 * a copy of each checked tile to an internal list.
 * </p>
 *
 * @see MoveRule
 */
public class RecordingCheck implements MoveRule {
    private final MoveRule delegate;
    /**
     * getVisited returns this live list, so callers see later additions and can change it.
     */
    private final List<Tile> visited;

    /**
     * Constructs a recording wrapper around the given rule.
     *
     * @param delegate the rule to delegate to
     */
    public RecordingCheck(MoveRule delegate) {
        this.delegate = delegate;
        this.visited = new ArrayList<>();
    }

    /**
     * Records the destination tile and delegates to the underlying rule.
     *
     * @param session     the session context
     * @param from        the originating tile
     * @param to          the destination tile to evaluate
     * @param z the z level of the move
     * @return the delegate's decision
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        // The tile is recorded before delegating, so rejected tiles are listed too. A copy is
        // stored so the list does not share the caller's tile object.
        Tile copy = to.copy();
        visited.add(copy);
        // Only the destination is recorded; from is passed through unrecorded.
        return delegate.isAllowed(session, from, to, z);
    }

    /**
     * Obtains the best tile from the underlying rule.
     *
     * @return the best tile, or {@code null}
     */
    @Override
    public Tile getBestTile() {
        return delegate.getBestTile();
    }

    /**
     * Obtains the list of visited tiles.
     *
     * @return visited tiles in the order they were checked
     */
    public List<Tile> getVisited() {
        return visited;
    }
}
