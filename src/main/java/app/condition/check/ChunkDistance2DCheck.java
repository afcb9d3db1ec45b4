/*
 * Turns a tile and time into a grid point and reports its distanceXY to a fixed start point, as a
 * double. asDouble does the work, asLong truncates that double and asString prints it, so all
 * views derive from one measurement.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

/**
 * Distance between the chunk of a position and the starting chunk
 */
public class ChunkDistance2DCheck extends AbstractExpression<ConfigKeys> {

    /**
     * Static, so one point at (0, 0, -1) is shared by every instance and every call.
     */
    private static final GridPoint startPosition = GridPoint.of(0L,0L, -1L);

    public ChunkDistance2DCheck() {
        super("Chunk Distance 2D XY from Start");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new ChunkDistance2DCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        // The cast truncates toward zero, e.g. a distance of 3.9 becomes 3.
        return (long) asDouble(s, c, t);
    }

    @Override
    public AttributeType getType() {
        return AttributeType.DOUBLE;
    }

    @Override
    public String asString(GameSession2<?> s, Tile c, long t) {
        return String.valueOf(asDouble(s, c, t));
    }

    @Override
    public double asDouble(GameSession2<?> s, Tile c, long t) {
        var p = GridPoint.fromPosition(c, t);
        double dist = p.distanceXY(startPosition);
        // The point from fromPosition is recycled only after the distance has been read from it.
        p.recycle();
        return dist;
    }

    @Override
    public String toString() {
        return "Chunk Distance 2D XY from Start";
    }
}
