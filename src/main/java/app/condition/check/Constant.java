/*
 * Holds one configured string and reports it either unchanged as text or parsed as a number. The
 * session, tile and depth are ignored.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.util2.ParseUtil;
import b.b.a.t.types.AttributeType;
import java.util.Map;

/**
 * Outputs a constant value
 */
public class Constant extends AbstractExpression<ConstantParam> {

    /**
     * Never null: it starts empty, and loadParams swaps a missing value for an empty string, so
     * asString and toString never see null.
     */
    private String value = "";

    public Constant() {
        super("Constant");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.value = params.get(ConstantParam.VALUE.getKey());
        if (this.value == null) {
            this.value = "";
        }
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        // Falls back to 0 when the text does not parse; asDouble follows the same rule, so "abc"
        // reads as 0 and 0.0.
        return ParseUtil.parseLongOrDefault(value, 0);
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        return this.value;
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return ParseUtil.parseDoubleOrDefault(value, 0);
    }

    @Override
    public Constant copy() {
        return new Constant();
    }
    
    @Override
    public String toString() {
        return "Constant(" + value + ")";
    }
}
