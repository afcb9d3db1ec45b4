/*
 * Reports the session's turn counter modulo a configured divisor. This gives a repeating cycle
 * that does not depend on tile or depth.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import app.util2.ParseUtil;
import b.b.a.t.types.AttributeType;
import java.util.Map;

/**
 * Outputs turn count modulo X
 */
public class TurnMod extends AbstractExpression<ModByParam> {

    /**
     * Divisor from mod_by, defaulting to 2 after loadParams; it is 0 before loadParams runs.
     */
    private int modBy;

    public TurnMod() {
        super("Turn Mod");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.modBy = ParseUtil.parseIntOrDefault(params.get(ModByParam.MOD_BY.getKey()), 2);
    }

    @Override
    public Expression<ModByParam> copy() {
        return new TurnMod();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        // Example: turn 17 with modBy 5 gives 2. A divisor of 0 makes the long remainder throw
        // ArithmeticException, so loadParams must run with a nonzero mod_by first.
        return session.getEphemeralStore().getTurn() % modBy;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.INTEGER;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        long value = this.asLong(session, tile, depth);
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return this.asLong(session, tile, depth);
    }
}
