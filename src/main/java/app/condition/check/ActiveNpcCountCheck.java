/*
 * Exposes the number of active NPCs in the session as a numeric expression value, ignoring the
 * tile and time arguments. asLong reads the size of the NPC state's active collection, and
 * asString and asDouble both call asLong, so all three views report the same count.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class ActiveNpcCountCheck extends AbstractExpression<ConfigKeys> {

    public ActiveNpcCountCheck() {
        super("Active Npcs");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new ActiveNpcCountCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        return s.getNpcState().getActiveNpcs().size();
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

    @Override
    public String toString() {
        return "Active Npcs";
    }
}
