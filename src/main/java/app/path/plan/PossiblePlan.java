package app.path.plan;

import app.geometry.Tile;

import java.util.List;

/**
 * A candidate movement plan being evaluated by the pathfinding
 * system.
 * <p>
 * Plans are processed incrementally via {@link #advance}. Each
 * plan tracks its own progress and completion state independently.
 * </p>
 *
 * @see CompositePlan
 */
public interface PossiblePlan {
    /**
     * Obtains the final target tile of the path.
     *
     * @return the end tile
     */
    Tile getEnd();

    /**
     * Advances the plan by up to the given number of steps.
     *
     * @param steps the maximum number of steps to advance
     */
    void advance(int steps);

    /**
     * Obtains the computed path if it has been determined.
     *
     * @return list of tiles in the path, or null if not yet available
     */
    List<Tile> getPath();

    /**
     * Checks if a valid path has been found.
     *
     * @return true if a path exists
     */
    boolean hasPath();

    /**
     * Checks if this plan has finished processing.
     *
     * @return true if the advance method has reached its conclusion
     */
    boolean isComplete();
}
