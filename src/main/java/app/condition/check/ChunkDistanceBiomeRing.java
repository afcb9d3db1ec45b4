/*
 * Measures how far the grid point for a tile and depth lies from one fixed reference point, in
 * multiples of the ring width from GraphicsSettings. asDouble does the work, and asLong and
 * asString are built from it, so all three read the same value.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import app.state.GraphicsSettings;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

/**
 * Outputs the distance of the given position from the reference point, in units of chunk radius
 */
public class ChunkDistanceBiomeRing extends AbstractExpression<ConfigKeys> {

    /**
     * Every instance measures against this same point.
     */
    private static final GridPoint REFERENCE_POINT = GridPoint.of(0, 0, -1);

    public ChunkDistanceBiomeRing() {
        super("Chunk Distance Biome Ring");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new ChunkDistanceBiomeRing();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        // Truncates toward zero, so 2.9 ring widths reads as 2.
        return (long) this.asDouble(session, tile, depth);
    }

    @Override
    public AttributeType getType() {
        return AttributeType.DOUBLE;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        double value = this.asDouble(session, tile, depth);
        // Prints the full double, e.g. "2.5", where asLong would give 2.
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        GridPoint point = GridPoint.fromPosition(tile, depth);
        double distance = point.distance(REFERENCE_POINT);
        // The point is recycled once its distance is read, and it is not touched again afterwards.
        point.recycle();
        // Example: a distance of 25 with a ring width of 10 gives 2.5.
        return distance / GraphicsSettings.getRingWidth();
    }
    
    @Override
    public String toString() {
        return "Chunk Distance Biome Ring";
    }
}
