/*
 * Reports how full one of a character's concrete resources is, as its current count over its long
 * total, scaled by a configured percent. loadParams must run first to set the resource name and
 * percent. asDouble computes the value, and asLong and asString truncate it to a whole number.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import app.util2.ParseUtil;
import b.b.a.t.types.AttributeType;
import entity.CharacterBase;
import java.util.Map;

/**
 * Outputs percent of resource of character
 */
public class ConcreteResourcePercent extends AbstractExpression<ConcreteResourcePercentParam> {

    /**
     * Resource name from concrete_resource; it stays null until loadParams runs or when the key is
     * absent.
     */
    private String resource;
    /**
     * Multiplier for the ratio; a missing or unparsable percent_of_max becomes 1.
     */
    private float percent;

    public ConcreteResourcePercent() {
        super("Concrete Resource of Character - Percent of Max");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.resource = params.get(ConcreteResourcePercentParam.CONCRETE_RESOURCE.getKey());
        this.percent = ParseUtil.parseFloatOrDefault(params.get(ConcreteResourcePercentParam.PERCENT_OF_MAX.getKey()), 1);
    }

    @Override
    public Expression<ConcreteResourcePercentParam> copy() {
        return new ConcreteResourcePercent();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
       return (long) this.asDouble(session, tile, depth);
    }

    @Override
    public AttributeType getType() {
        return AttributeType.DOUBLE;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        // Goes through asLong, so a result of 25.7 prints as "25".
        long value = this.asLong(session, tile, depth);
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            // Yields 0 when no character is found for this tile and depth.
            return 0d;
        }
        // The count is cast to float before dividing so the ratio keeps its fraction; e.g. 30 of
        // 120 gives 0.25, which a percent of 100 turns into 25.0.
        float ratio = (float) character.getStatCalculator().sumCount(resource) / character.getStatCalculator().sumLong(resource);
        return ratio * percent;
    }
}
