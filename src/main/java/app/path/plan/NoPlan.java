package app.path.plan;

import app.geometry.Tile;
import app.util.log.Log2;

import java.util.Collections;
import java.util.List;

/**
 * Implements a {@link PossiblePlan} with no movement.
 * <p>
 * The plan is always complete and has an empty path.
 * Singleton because the plan carries no state.
 * </p>
 *
 * @see PossiblePlan
 */
public class NoPlan implements PossiblePlan {
    /**
     * The constructor is private, so this is the only instance and callers may compare by
     * reference.
     */
    private static final NoPlan EMPTY = new NoPlan();

    private NoPlan() {
    }

    public static NoPlan getInstance() {
        return EMPTY;
    }

    /**
     * Logs an error.
     * <p>
     * No plan has no target tile. Calling this method indicates
     * a programming error.
     * </p>
     *
     * @return null
     */
    @Override
    public Tile getEnd() {
        // Callers must not depend on an end tile from this plan. A CompositePlan whose first plan
        // is this one returns null from getEnd.
        Log2.errorWith("getEnd() called on PossiblePlan", this);
        return null;
    }

    /**
     * Does nothing.
     *
     * @param steps ignored
     */
    @Override
    public void advance(int steps) {
    }

    /**
     * Obtains an empty path.
     *
     * @return empty list
     */
    @Override
    public List<Tile> getPath() {
        // This list is immutable, so callers cannot add tiles to it.
        List<Tile> result = Collections.emptyList();
        return result;
    }

    /**
     * Checks for path existence.
     * <p>
     * Always true since no movement is required.
     * </p>
     *
     * @return true
     */
    @Override
    public boolean hasPath() {
        // Together with the empty path, this makes the plan win any shortest-path comparison in
        // CompositePlan.
        return true;
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
