/*
 * Holds a constant flag read from configuration and returns it as 1 or 0, independent of session,
 * tile or time. loadParams must run first: until then value stays false, so every view yields 0.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.types.AttributeType;
import java.util.Map;
import app.util2.ParseUtil;

public class BooleanCheck extends AbstractExpression<BooleanParam> {

    private boolean value;

    public BooleanCheck() {
        super("Boolean");
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        // The fallback is the literal false passed here; BooleanParam.getDefault is not consulted.
        this.value = ParseUtil.parseBooleanOrDefault(params.get(BooleanParam.VALUE.getKey()), false);
    }

    @Override
    public Expression<BooleanParam> copy() {
        return new BooleanCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        return value ? 1 : 0;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
    }

    @Override
    public String asString(GameSession2<?> s, Tile c, long t) {
        return value ? "1" : "0";
    }

    @Override
    public double asDouble(GameSession2<?> s, Tile c, long t) {
        return value ? 1 : 0;
    }
}
