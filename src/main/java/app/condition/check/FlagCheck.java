/*
 * Tests whether the character at a tile has a stat matching a configured flag name. loadParams
 * stores the name; asLong turns it into a stat id on each call and asks the row's stat calculator
 * for a match, and the other views reformat that 0/1 result.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import app.stat.base.StatId;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import b.b.a.t.types.AttributeType;
import java.util.Map;

/**
 * 1.0 if true, else 0.0
 * <p>
 * Character flag check
 */
public class FlagCheck extends AbstractExpression<FlagCheckParam> {

    private String flagName;

    public FlagCheck() {
        super("Flag Check");
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.flagName = params.get(FlagCheckParam.VALUE.getKey());
    }

    @Override
    public Expression<FlagCheckParam> copy() {
        return new FlagCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        SimpleStatId id;
        // A name that is a known StatusEffect key uses that effect's stat id; any other name
        // becomes a SimpleStatId in the default category, so custom flag names can still be
        // matched.
        var se = StatusEffect.fromKey(flagName);
        if (se != null) {
            id = se.getStatId();
        } else {
            id = new SimpleStatId(flagName, StatId.defaultCategory());
        }
        return q.getStatCalculator().hasMatch(id) ? 1L : 0L;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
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
