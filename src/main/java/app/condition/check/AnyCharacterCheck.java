/*
 * Reports 1 when the inherited lookupRow finds a row for the given tile and time, else 0; asString
 * and asDouble reuse asLong, so the text and double forms are "1"/"0" and 1.0/0.0.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class AnyCharacterCheck extends AbstractExpression<ConfigKeys> {

    public AnyCharacterCheck() {
        super("Any Character?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new AnyCharacterCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        // Only the presence of a row matters; its contents are not inspected.
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        return 1L;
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
