/*
 * Reports the current count of one concrete resource of the character found at a tile and depth.
 * asLong, asString and asDouble each look up the character and read sumCount on their own, and
 * each returns zero when no character is found. loadParams must set the resource name before any
 * evaluation.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.types.AttributeType;
import entity.CharacterBase;
import java.util.Map;

/**
 * Outputs the current value of a concrete resource of the character
 */
public class ConcreteResourceValue extends AbstractExpression<ConcreteResourceParam> {

    /**
     * Resource name from the concrete_resource key; it stays null until loadParams runs.
     */
    private String resource;

    public ConcreteResourceValue() {
        super("Concrete Resource of Character - Current Value");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.resource = params.get(ConcreteResourceParam.CONCRETE_RESOURCE.getKey());
    }

    @Override
    public Expression<ConcreteResourceParam> copy() {
        return new ConcreteResourceValue();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0L;
        }
        // Returned unchanged, while the percent expression divides this same count by the long
        // total.
        return character.getStatCalculator().sumCount(resource);
    }

    @Override
    public AttributeType getType() {
        return AttributeType.LONG;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return "0";
        }
        // Repeats asLong's lookup rather than calling it, so a change to how the count is read
        // must be made in all three accessors.
        long value = character.getStatCalculator().sumCount(resource);
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0d;
        }
        long value = character.getStatCalculator().sumCount(resource);
        // Widened from long to double; counts up to 2^53 convert exactly.
        return value;
    }
}
