/*
 * Reports 1 when the character at a tile has no free stack slots left, reading the free count from
 * its animator's stacks; asString and asDouble reuse that 0/1 result.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class IsBagFullCheck extends AbstractExpression<ConfigKeys> {

    public IsBagFullCheck() {
        super("Is Bag Full?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new IsBagFullCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            // With no row at the tile there is nothing to measure, so the result is 0.
            return 0;
        }
        // The test is <= 0, so a free count of 0, or any negative count, gives 1, while 3 free
        // slots give 0.
        return q.getAnimator().getStacks().getFreeCount() <= 0 ? 1L : 0;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.LONG;
    }

    @Override
    public String asString(GameSession2<?> s, Tile c, long t) {
        return String.valueOf(asLong(s, c, t));
    }

    @Override
    public double asDouble(GameSession2<?> s, Tile c, long t) {
        return asLong(s, c, t);
    }
}
