/*
 * Reports the depth passed into each evaluation and ignores the session and tile, so it reflects
 * the caller's depth and no stored state.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

/**
 * Outputs the current depth
 */
public class CurrentDepth extends AbstractExpression<ConfigKeys> {

    public CurrentDepth() {
        super("Current Depth");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new CurrentDepth();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        // Returned unchanged; at depth 3, asLong gives 3, asDouble 3.0 and asString "3".
        return depth;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.LONG;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        return String.valueOf(depth);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return depth;
    }
    
    @Override
    public String toString() {
        return "Current Depth";
    }
}
