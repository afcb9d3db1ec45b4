package app.path.plan;

import app.geometry.Tile;

import java.util.List;

/**
 * Manages multiple {@link PossiblePlan} attempts.
 * <p>
 * The composite advances its plans one after another. A plan
 * is only advanced once every plan before it is complete.
 * </p>
 *
 * @see PossiblePlan
 */
public class CompositePlan implements PossiblePlan {
    /**
     * The array is kept as given, not copied, so later changes the caller makes to it are seen
     * here.
     */
    private final PossiblePlan[] plans;
    private final int size;

    public CompositePlan(PossiblePlan[] plans) {
        this.plans = plans;
        this.size = plans.length;
    }

    /**
     * Obtains the end tile of the first plan.
     *
     * @return the end tile of the first plan
     */
    @Override
    public Tile getEnd() {
        // An empty array makes this throw ArrayIndexOutOfBoundsException, and a first plan whose
        // getEnd returns null yields null here.
        return plans[0].getEnd();
    }

    /**
     * Advances the composite by up to the given number of steps.
     * <p>
     * Plans are processed sequentially in order. When the current
     * plan completes, the next plan is advanced. Stops when all
     * plans are complete or the step budget is exhausted.
     * </p>
     *
     * @param steps the maximum number of steps to advance
     */
    @Override
    public void advance(int steps) {
        int totalSteps = 0;
        int planIndex = 0;

        // Work is charged in fixed blocks of 50 whatever each plan does with it. A budget of 70
        // therefore spends 100, and a budget of 0 or less advances nothing.
        while (totalSteps < steps && planIndex < size) {
            PossiblePlan plan = plans[planIndex];
            // A plan that is already complete is skipped without using any of the budget.
            if (plan.isComplete()) {
                ++planIndex;
            } else {
                plan.advance(50);
                totalSteps += 50;
            }
        }
    }

    /**
     * Obtains the best path found from any completed plan.
     * <p>
     * Returns null until all plans are complete. Then returns the
     * shortest path among all plans that found a valid path.
     * </p>
     *
     * @return the shortest path, or null if any plan is not complete
     */
    @Override
    public List<Tile> getPath() {
        for (int i = 0; i < size; ++i) {
            if (!plans[i].isComplete()) {
                return null;
            }
        }

        // Stays null when no plan has a path, and also when the array is empty.
        List<Tile> path = null;

        for (int i = 0; i < size; ++i) {
            PossiblePlan plan = plans[i];
            // The strict comparison keeps the earliest of equally short paths. A zero-length path,
            // such as the one from NoPlan, beats any other.
            if (plan.hasPath() && (path == null || path.size() > plan.getPath().size())) {
                path = plan.getPath();
            }
        }

        return path;
    }

    /**
     * Checks if any plan has found a valid path.
     *
     * @return true if at least one plan has a path
     */
    @Override
    public boolean hasPath() {
        // This can be true while getPath still returns null, because other plans may still be
        // running.
        for (int i = 0; i < size; ++i) {
            if (plans[i].hasPath()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if all plans have completed.
     * <p>
     * A composite is complete only when every plan is complete.
     * Use {@link #hasPath()} to check whether any plan found a path.
     * </p>
     *
     * @return true if all plans are complete
     */
    @Override
    public boolean isComplete() {
        for (int i = 0; i < size; ++i) {
            if (!plans[i].isComplete()) {
                return false;
            }
        }

        return true;
    }
}
