/*
 * Defines ten unit steps on a grid: six along single axes and four planar diagonals, each with an
 * integer x, y, z offset, a text label, an index and a planar angle. The static lookups
 * fromOffset, fromIndex and fromLabel search the constants linearly and return null when nothing
 * matches. between() turns the difference of two tiles into a direction through fromOffset. next()
 * and previous() walk a fixed clockwise ring of the eight planar directions.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Direction {

    /**
     * Arguments are (index, label, dx, dy, dz, angle); the index equals the declaration position 0
     * to 9, and the angle is in degrees from +x toward +y, so RIGHT_X is 0 and ABOVE_Y is 90,
     * while both z constants keep 0.
     */
    LEFT_X(0, "leftX", -1, 0, 0, 180),
    RIGHT_X(1, "rightX", 1, 0, 0, 0),
    ABOVE_Y(2, "aboveY", 0, 1, 0, 90),
    BELOW_Y(3, "belowY", 0, -1, 0, 270),
    DEEPER_Z(4, "deeperZ", 0, 0, -1, 0),
    SHALLOWER_Z(5, "shallowerZ", 0, 0, 1, 0),
    ABOVE_LEFT_XY(6, "aboveLeftXY", -1, 1, 0, 135),
    ABOVE_RIGHT_XY(7, "aboveRightXY", 1, 1, 0, 45),
    BELOW_LEFT_XY(8, "belowLeftXY", -1, -1, 0, 225),
    BELOW_RIGHT_XY(9, "belowRightXY", 1, -1, 0, 315);

    private static final List<Direction> DIRECTIONS           =
        Collections.unmodifiableList(Arrays.asList(Direction.values()));
    private static final int             SIZE                 = DIRECTIONS.size();
    /**
     * The ring used by next() and previous() starts at ABOVE_Y and turns clockwise in 45 degree
     * steps; the z directions are absent, so both methods return null for them.
     */
    private static final List<Direction> CLOCKWISE_DIRECTIONS =
        Collections.unmodifiableList(new ArrayList<Direction>() {{
            add(Direction.ABOVE_Y);
            add(Direction.ABOVE_RIGHT_XY);
            add(Direction.RIGHT_X);
            add(Direction.BELOW_RIGHT_XY);
            add(Direction.BELOW_Y);
            add(Direction.BELOW_LEFT_XY);
            add(Direction.LEFT_X);
            add(Direction.ABOVE_LEFT_XY);
        }});

    /**
     * The eight directions with dz 0, in declaration order; planarDirections() hands out this same
     * unmodifiable list.
     */
    private static final List<Direction> GROUND =
            Collections.unmodifiableList(new ArrayList<Direction>() {{
                add(Direction.LEFT_X);
                add(Direction.RIGHT_X);
                add(Direction.ABOVE_Y);
                add(Direction.BELOW_Y);
                add(Direction.ABOVE_LEFT_XY);
                add(Direction.ABOVE_RIGHT_XY);
                add(Direction.BELOW_LEFT_XY);
                add(Direction.BELOW_RIGHT_XY);
            }});

    private final String LABEL;
    private final int INDEX;
    private final int DX;
    private final int DY;
    private final int DZ;
    private final float ANGLE;

    private Direction(final int INDEX, final String LABEL, final int DX, final int DY, final int DZ, final float ANGLE) {
        this.LABEL = LABEL;
        this.INDEX = INDEX;
        this.DX = DX;
        this.DY = DY;
        this.DZ = DZ;
        this.ANGLE = ANGLE;
    }

    /**
     * Only DX and DY are applied, so a z direction returns a tile with the same x and y as ORIGIN.
     */
    public Tile step(final Tile ORIGIN) {
        return Tile.of(ORIGIN.getX() + DX, ORIGIN.getY() + DY);
    }

    public float getAngle() {
        return ANGLE;
    }

    /**
     * No two constants share an offset, so at most one can match; any other offset, such as (2, 0,
     * 0) or (0, 0, 0), gives null.
     */
    public static Direction fromOffset(final int DELTA_X, final int DELTA_Y, final int DELTA_Z) {
        for (int i = 0; i < Direction.SIZE; i++) {
            final Direction DIRECTION = DIRECTIONS.get(i);
            if (DIRECTION.getDx() == DELTA_X && DIRECTION.getDy() == DELTA_Y && DIRECTION.getDz() == DELTA_Z) {
                return DIRECTION;
            }
        }
        return null;
    }

    /**
     * An index outside 0 to 9 gives null.
     */
    public static Direction fromIndex(final int INDEX) {
        for (int i = 0; i < Direction.SIZE; i++) {
            final Direction DIRECTION = DIRECTIONS.get(i);
            if (DIRECTION.INDEX == INDEX) {
                return DIRECTION;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive; an unknown label gives null, and so does null,
     * because equals(null) is false for every label.
     */
    public static Direction fromLabel(final String LABEL) {
        for (final Direction ORIENTATION : Direction.values()) {
            if (ORIENTATION.getLabel().equals(LABEL)) {
                return ORIENTATION;
            }
        }
        return null;
    }

    public String getLabel() {
        return LABEL;
    }

    public int getDx() {
        return DX;
    }

    public int getDy() {
        return DY;
    }

    public int getDz() {
        return DZ;
    }

    /**
     * Moves one place counterclockwise and wraps from ABOVE_Y at the start of the ring to
     * ABOVE_LEFT_XY at its end.
     */
    public Direction previous() {
        for (int i = 0, max = CLOCKWISE_DIRECTIONS.size(); i < max; i++) {
            if (this == CLOCKWISE_DIRECTIONS.get(i)) {
                return i == 0 ? CLOCKWISE_DIRECTIONS.get(max - 1) : CLOCKWISE_DIRECTIONS.get(--i);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return LABEL;
    }

    /**
     * Only one-step neighbours resolve. From (3, 3) to (4, 2) the delta (1, -1) gives
     * BELOW_RIGHT_XY, while a delta of (2, 0) or two equal tiles give null.
     */
    public static Direction between(final Tile SOURCE, final Tile DESTINATION) {
        final Tile DELTA = DESTINATION.minus(SOURCE);
        final Direction DIRECTION = Direction.fromOffset((int) DELTA.getX(), (int) DELTA.getY(), 0);
        // DELTA is a temporary from minus(); it is released only after its components are read,
        // and it is never returned.
        DELTA.release();
        return DIRECTION;
    }

    public static List<Direction> planarDirections() {
        return GROUND;
    }

    public Direction next() {
        for (int i = 0, max = CLOCKWISE_DIRECTIONS.size(); i < max; i++) {
            if (this == CLOCKWISE_DIRECTIONS.get(i)) {
                // --max turns the size into the last index, so ABOVE_LEFT_XY wraps to ABOVE_Y.
                // Changing max is harmless because this branch returns at once.
                return i == --max ? CLOCKWISE_DIRECTIONS.get(0) : CLOCKWISE_DIRECTIONS.get(++i);
            }
        }
        return null;
    }
}
