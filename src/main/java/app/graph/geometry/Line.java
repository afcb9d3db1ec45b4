package app.graph.geometry;

import app.geometry.Tile;
import app.pool.ObjectPool;

import java.util.Comparator;

/**
 * An edge between two {@link Tile} objects drawn as a line.
 */
public final class Line {

    /** Static {@link ObjectPool} to maximize re-use */
    private static final ObjectPool<Line> POOL = new ObjectPool<Line>() {
        // reset() clears nothing, so a reused line keeps its old length until a factory overwrites
        // it. Every factory sets start, end and length.
        @Override
        protected Line create() {
            return new Line();
        }

        @Override
        protected void reset(final Line object) {
            /* Nothing to reset; release() already clears both ends */
        }
    };

    /**
     * Used to compare two line segments by their length which can be used to
     * sort them
     */
    public static final Comparator<Line> BY_LENGTH = new Comparator<Line>() {

        @Override
        public int compare(final Line e1, final Line e2) {
            // Compares the stored length values, which come from distanceSquaredTo, so ordering
            // follows that value.
            return Double.compare(e1.getLength(), e2.getLength());
        }
    };

    /**
     * The length of the {@link Line} segment from {@link Line#start} to
     * {@link Line#end}
     */
    private double length;

    /** One end of the {@link Line} segment between two points. */
    private Tile start;

    /** The other end of the {@link Line} segment between two points. */
    private Tile end;

    /**
     * Only create a {@link Line} from the static pool and maximize re-use.
     * 
     * @see #POOL
     */
    protected Line() {
    }

    /**
     * Creates a {@link Line} object between two coordinate pairs.
     * 
     * @param startX
     *            The first x-coordinate to use for the {@link Line} object
     * @param startY
     *            The first y-coordinate to use for the {@link Line} object
     * @param endX
     *            The second x-coordinate to use for the {@link Line} object
     * @param endY
     *            The second y-coordinate to use for the {@link Line} object
     * 
     */
    public static Line fromCoordinates(final long startX, final long startY, final long endX,
            final long endY) {
        final Line line = POOL.acquire();
        line.start = Tile.of(startX, startY);
        line.end = Tile.of(endX, endY);
        // length holds the distanceSquaredTo result, not a value taken by square root.
        line.length = line.start.distanceSquaredTo(line.end);
        return line;
    }

    /**
     * Creates a {@link Line} object between copies of the two given points.
     * 
     * @param begin
     *            The first point we calculate between
     * @param end
     *            The end we're trying to connect the first to with our edge
     * 
     */
    public static Line between(final Tile begin, final Tile end) {
        final Line line = POOL.acquire();
        // release() later releases the tiles stored here, which are the results of copy().
        line.start = begin.copy();
        line.end = end.copy();
        line.length = begin.distanceSquaredTo(end);
        return line;
    }

    /**
     * @return The {@link Line} segment providing a new instance with the same
     *         {@link Line#start} and {@link Line#end}
     */
    public Line copy() {
        // Returns a separately pooled line that must be released on its own.
        return Line.between(start, end);
    }

    /**
     * Releases {@link Line#start} and {@link Line#end} and returns this
     * {@link Line} object to the pool for later re-use.
     */
    public void release() {
        // Call once only: a second call hits the null start and throws NullPointerException.
        // hashCode and equals also throw after release.
        start.release();
        start = null;
        end.release();
        end = null;

        POOL.release(this);
    }

    /** @return The other end of the {@link Line} for which it is an edge. */
    public Tile getEnd() {
        return end;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof Line)) {
            return false;
        }

        final Line otherLine = (Line) other;
        // Direction is ignored, so A to B equals B to A.
        return otherLine.getStart().equals(start) && otherLine.getEnd().equals(end)
                || otherLine.getStart().equals(end) && otherLine.getEnd().equals(start);
    }

    /**
     * @return The {@link Line#length} of the line from {@link Line#start} to
     *         {@link Line#end}
     */
    public double getLength() {
        return length;
    }

    /** @return One end of the line calculated for the length */
    public Tile getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        // A sum does not depend on order, so this agrees with the direction-free equals.
        return start.hashCode() + end.hashCode();
    }

    @Override
    public String toString() {
        return "Line [" + start + " to " + end + "]";
    }
}
