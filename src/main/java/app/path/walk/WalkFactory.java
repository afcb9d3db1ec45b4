package app.path.walk;

import entity.CharacterBase;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.pathing.condition.PathCondition;

/**
 * Creates walk instances and performs linear walks using
 * incremental step-and-check.
 * <p>
 * Steps in fractional increments along the direction vector.
 * At each position, checks the {@link PathCondition} before
 * advancing.
 * </p>
 *
 * @see LineWalk
 */
public class WalkFactory {
    /**
     * The step is 1/3 rounded to float, about 0.3333333433. It is shared with LineWalk so that
     * both walk with the same spacing.
     */
    private static final double DEFAULT_STEP = LineWalk.getDefaultStepRatio();
    /**
     * Walks from start along the straight line toward
     * destination. Stops at the destination, the first position
     * rejected by the condition, or {@code maxRange} distance
     * from start.
     *
     * @param character  the character to test (may be null)
     * @param condition  the path condition
     * @param start      the starting position
     * @param end        the destination
     * @param tick       the current game tick
     * @param maxRange   maximum distance in world units,
     *                   or 0 for unlimited
     * @return        the destination if reached, otherwise the
     *                position where the walk stopped
     */
    public WorldPoint walkLine(CharacterBase character, PathCondition condition, WorldPoint start, WorldPoint end, long tick, double maxRange) {
        double tolerance = DEFAULT_STEP;
        // When start lies within one step of the end, the end is returned without checking the
        // condition.
        if (start.isWithin(end, tolerance)) {
            return end.copy();
        } else {
            // With maxRange at 0, the square is 0 and both range tests are skipped, because they
            // require maxRange > 0.
            double maxRangeSq = maxRange * maxRange;
            WorldPoint signs = start.directionTo(end);
            WorldPoint effectiveEnd;

            // Clamp the destination to the max range boundary
            if (maxRange > 0.0 && start.distanceSquaredTo(end) > maxRangeSq) {
                effectiveEnd = WorldPoint.of(
                    start.getX() + signs.getX() * maxRange,
                    start.getY() + signs.getY() * maxRange
                );
            } else {
                effectiveEnd = end.copy();
            }

            // Each iteration moves by the direction scaled by one step.
            double hx = signs.getX() * tolerance;
            double hy = signs.getY() * tolerance;
            signs.release();
            double cx = start.getX();
            double cy = start.getY();
            double tx = effectiveEnd.getX();
            double ty = effectiveEnd.getY();

            // The first move happens before any check, so the start position is never tested.
            do {
                cx += hx;
                cy += hy;

                double dx = tx - cx;
                double dy = ty - cy;
                // Arrival within one step returns effectiveEnd itself, possibly the clamped point,
                // without testing the condition. Ownership passes to the caller.
                if (Math.sqrt(dx * dx + dy * dy) <= DEFAULT_STEP) {
                    // Destination reached
                    return effectiveEnd;
                }

                if (maxRange > 0.0) {
                    double rx = cx - start.getX();
                    double ry = cy - start.getY();
                    // Crossing the range returns the current position without testing the
                    // condition.
                    if (rx * rx + ry * ry >= maxRangeSq) {
                        break;
                    }
                }
            } while (condition.isAllowed(character, Tile.fromWorld(cx, cy), tick, false));

            effectiveEnd.release();
            // When the condition rejects, this is the rejected position itself. For example, if
            // the first probe fails, the result is start plus one step, about 0.333 along the
            // direction.
            return WorldPoint.of(cx, cy);
        }
    }

    /**
     * Creates a walk instance that steps along the direction
     * vector via incremental probing.
     *
     * @param character  the character to test (may be null)
     * @param condition  the path condition
     * @param start      the starting position
     * @param end        the destination
     * @param tick       the current game tick
     * @param maxRange   maximum distance in world units,
     *                   or 0 for unlimited
     * @return        a LineWalk instance
     */
    public LineWalk createWalk(CharacterBase character, PathCondition condition, WorldPoint start, WorldPoint end, long tick, double maxRange) {
        // Uses the same step as walkLine.
        return new LineWalk(character, condition, start, end, tick, maxRange, DEFAULT_STEP);
    }

    /**
     * Creates a walk with a caller-specified step ratio.
     *
     * @param character  the character to test (may be null)
     * @param condition  the path condition
     * @param start      the starting position
     * @param end        the destination
     * @param tick       the current game tick
     * @param maxRange   maximum distance in world units,
     *                   or 0 for unlimited
     * @param step       the fractional tile step size
     * @return           a LineWalk instance
     */
    public LineWalk createWalkWithStep(CharacterBase character, PathCondition condition, WorldPoint start, WorldPoint end, long tick, double maxRange, double step) {
        return new LineWalk(character, condition, start, end, tick, maxRange, step);
    }
}
