/*
 * Reports 1 when the character at a tile has the type name of CharacterType.PLAYER, else 0, with
 * asString and asDouble reformatting asLong.
 */
package app.condition.check;

import app.creature.CharacterType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class IsPlayerCheck extends AbstractExpression<ConfigKeys> {

    public IsPlayerCheck() {
        super("Is Player?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new IsPlayerCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        // With no row there is no type to compare, so the result is 0.
        if (q == null) {
            return 0;
        }
        String typeName = q.getTypeName();
        // equals is called on the constant key, so a null type name compares false and yields 0
        // instead of throwing.
        return CharacterType.PLAYER.getKey().equals(typeName) ? 1L : 0L;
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
