package app.path.walk;

import entity.CharacterBase;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.pathing.condition.PathCondition;
import app.path.plan.PossiblePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks along the direction vector computing intermediate
 * coordinates via incremental stepping.
 * <p>
 * Moves in fractional steps from start toward end, checking the
 * {@link PathCondition} at each position. When the path condition
 * rejects a step, the rejected tile becomes the path.
 * </p>
 *
 * @see PossiblePlan
 * @see WalkFactory
 */
public class LineWalk implements PossiblePlan {
    /**
     * Stays null until the walk completes. Every completed walk holds exactly one tile.
     */
    private List<Tile> points = null;
    private final CharacterBase character;
    private final double tolerance;
    private final PathCondition condition;
    private final WorldPoint start;
    private final WorldPoint end;
    private final Tile startKey;
    private final long tick;
    private final double maxRange;

    private WorldPoint current;
    private boolean hasPath, complete;

    private final double maxRangeSq;
    private final WorldPoint direction;

    /**
     * Constructs a walk instance from original coordinates.
     *
     * @param character  the character to test (may be null)
     * @param condition  path condition to check
     * @param start      starting position
     * @param end        destination position
     * @param tick       current game tick
     * @param maxRange   maximum walking distance
     * @param tolerance  fractional tile step size
     */
    public LineWalk(CharacterBase character, PathCondition condition, WorldPoint start, WorldPoint end, long tick, double maxRange, double tolerance) {
        this.character = character;
        this.tolerance = tolerance;
        this.condition = condition;
        this.start = start;
        this.end = end;
        // Positions inside this tile are never checked, so a walk can leave a blocked start tile.
        this.startKey = Tile.fromWorld(start.getX(), start.getY());
        this.tick = tick;
        this.maxRange = maxRange;

        this.current = start.copy();
        hasPath = false;
        complete = false;
        maxRangeSq = maxRange * maxRange;
        // The direction is computed once and reused for every step.
        direction = start.directionTo(end);
    }

    /**
     * Obtains the default step size.
     *
     * @return one third of a tile, at float precision
     */
    public static double getDefaultStepRatio() {
        double size = 1.0;
        size /= 3;

        // The float cast makes this about 0.3333333433 rather than the exact double for 1/3.
        return (float) size;
    }

    /**
     * Gets the final target tile of the path.
     *
     * @return always null
     */
    @Override
    public Tile getEnd() {
        // A CompositePlan whose first plan is a LineWalk reports null from getEnd.
        return null;
    }

    /**
     * Takes a single step along the direction vector.
     * <p>
     * Checks the {@link PathCondition} at the new position.
     * Completes when a condition rejects the next tile.
     * </p>
     *
     * @param step ignored
     */
    @Override
    public void advance(int step) {
        // Stop immediately when the current position is already at the destination
        if (current.isWithin(end, tolerance)) {
            // Every exit that completes the walk also sets hasPath, so a finished walk always has
            // a path.
            complete = true;
            hasPath = true;
            points = new ArrayList<>();
            points.add(Tile.fromWorld(end.getX(), end.getY()));
            current = end.copy();
            return;
        }

        // Compute the next position using the current step ratio
        double sx = current.getX();
        double sy = current.getY();
        double ex = end.getX();
        double ey = end.getY();

        // The step argument is ignored and each call moves exactly one tolerance step. A
        // CompositePlan charging 50 per call therefore moves this walk only about 0.333 of a tile.
        sx = current.getX() + direction.getX() * tolerance;
        sy = current.getY() + direction.getY() * tolerance;
        // A point obtained earlier from getCurrent refers to this released object after the call.
        current.release();
        current = WorldPoint.of(sx, sy);

        // Snap to the destination when the next position is close enough
        double nx = ex - sx;
        double ny = ey - sy;
        // When the end is within one step, the walk snaps to the end tile without checking the
        // condition.
        if (Math.sqrt(nx * nx + ny * ny) <= tolerance) {
            complete = true;
            hasPath = true;
            points = new ArrayList<>();
            points.add(Tile.fromWorld(end.getX(), end.getY()));
            current = end.copy();
            return;
        }

        // Terminate the walk when the tile is beyond the permitted range
        if (maxRange > 0) {
            double dx = sx - start.getX();
            double dy = sy - start.getY();
            double distance = dx * dx + dy * dy;

            // The range test compares squared distances. The tile at the overshooting position
            // becomes the path without being checked.
            if (distance >= maxRangeSq) {
                complete = true;
                hasPath = true;
                points = new ArrayList<>();
                points.add(Tile.fromWorld(sx, sy));
                return;
            }
        }

        // Resolve the next world-grid tile reached by the projected position
        Tile tile = Tile.fromWorld(sx, sy);

        // The starting tile is never checked.
        // Do not progress when a condition rejects the tile
        if (!startKey.equals(tile) && !condition.isAllowed(character, tile, tick, false)) {
            // Resolve the walk if a condition prohibits path advancement
            complete = true;
            hasPath = true;
            points = new ArrayList<>();
            points.add(tile);
        } else {
            // A tile that passes is released. Only a rejected tile is kept as the path.
            tile.release();
        }
    }

    /**
     * Gets the computed path if it has been determined.
     *
     * @return ordered tile list, or null if not yet available
     */
    @Override
    public List<Tile> getPath() {
        // Returns the live list, not a copy.
        return points;
    }

    /**
     * Checks if a valid path has been found.
     *
     * @return true if a path exists
     */
    @Override
    public boolean hasPath() {
        return hasPath;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    /**
     * Gets the current walking position.
     *
     * @return the position walked along the direction vector
     */
    public WorldPoint getCurrent() {
        return current;
    }

    /**
     * Gets the direction from start to end.
     *
     * @return the direction vector
     */
    public WorldPoint getDirection() {
        return direction;
    }
}
