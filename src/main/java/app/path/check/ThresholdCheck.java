package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.MoveRule;

/**
 * Stateful rule that tracks the farthest distance seen and
 * approves when the threshold is reached.
 * <p>
 * When the distance between the origin and the candidate tile
 * meets the threshold, returns true. The farthest tile observed
 * so far is kept for subsequent queries via {@link #getBestTile()}.
 * </p>
 */
public class ThresholdCheck implements MoveRule {
    /**
     * This check owns the copy it holds and releases it whenever it is replaced.
     */
    private Tile bestEnd;
    private final double threshold;
    private double bestScore;

    /**
     * Constructs a check for the given distance threshold.
     *
     * @param threshold the distance required to complete
     */
    public ThresholdCheck(double threshold) {
        this.threshold = threshold;
        // Starting at 0 with a strict comparison means a tile at distance 0 is never recorded.
        this.bestScore = 0.0;
    }

    /**
     * Checks whether the destination is at the threshold distance.
     * <p>
     * Tracks the farthest tile passed so far, returning true
     * immediately when the threshold is met or exceeded.
     * </p>
     *
     * @param session     the session context (ignored)
     * @param from        the origin tile
     * @param to          the destination tile to evaluate
     * @param z the z level of the move
     * @return true if the distance from origin to destination meets or exceeds the threshold
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        double current = from.distanceTo(to) * 1.0;
        // A tile that meets the threshold replaces bestEnd whatever its distance, and the check
        // returns true.
        if (current >= this.threshold) {
            if (this.bestEnd != null) {
                this.bestEnd.release();
            }

            this.bestEnd = to.copy();
            this.bestScore = current;
            return true;
        } else {
            // The comparison is strict, so a tile at the same distance keeps the first one seen.
            if (current > this.bestScore) {
                this.bestScore = current;

                if (this.bestEnd != null) {
                    this.bestEnd.release();
                }

                this.bestEnd = to.copy();
            }

            return false;
        }
    }

    /**
     * Obtains the farthest tile observed so far.
     *
     * @return the most distant qualifying tile, or null if none
     */
    @Override
    public Tile getBestTile() {
        // This returns the held object, not a copy. It is released when a later call replaces it.
        return this.bestEnd;
    }
}
