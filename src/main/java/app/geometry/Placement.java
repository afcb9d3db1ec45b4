package app.geometry;

/**
 * Where a companion sits relative to its source tile: ORIGIN is the tile itself, every other
 * placement is the unit step of the Direction of the same name. The offsets and labels come from
 * that Direction, and ORIGIN has offset (0, 0, 0) and the label "origin".
 */
public enum Placement {

    ORIGIN(null),
    LEFT_X(Direction.LEFT_X),
    RIGHT_X(Direction.RIGHT_X),
    ABOVE_Y(Direction.ABOVE_Y),
    BELOW_Y(Direction.BELOW_Y),
    DEEPER_Z(Direction.DEEPER_Z),
    SHALLOWER_Z(Direction.SHALLOWER_Z),
    ABOVE_LEFT_XY(Direction.ABOVE_LEFT_XY),
    ABOVE_RIGHT_XY(Direction.ABOVE_RIGHT_XY),
    BELOW_LEFT_XY(Direction.BELOW_LEFT_XY),
    BELOW_RIGHT_XY(Direction.BELOW_RIGHT_XY);

    private final Direction DIRECTION;

    private Placement(final Direction DIRECTION) {
        this.DIRECTION = DIRECTION;
    }

    /**
     * Case-sensitive match on the label. Null for an unknown or null id.
     */
    public static Placement fromId(final String ID) {
        for (final Placement PLACEMENT : Placement.values()) {
            if (PLACEMENT.getLabel().equals(ID)) {
                return PLACEMENT;
            }
        }
        return null;
    }

    /**
     * Returns a new pooled tile, so ORIGIN gives a copy. As with Direction.step, the Z offset is
     * not applied.
     */
    public Tile offset(final Tile SOURCE) {
        return DIRECTION == null ? SOURCE.copy() : DIRECTION.step(SOURCE);
    }

    public String getLabel() {
        return DIRECTION == null ? "origin" : DIRECTION.getLabel();
    }

    public int getOffsetX() {
        return DIRECTION == null ? 0 : DIRECTION.getDx();
    }

    public int getOffsetY() {
        return DIRECTION == null ? 0 : DIRECTION.getDy();
    }

    public int getOffsetZ() {
        return DIRECTION == null ? 0 : DIRECTION.getDz();
    }
}
