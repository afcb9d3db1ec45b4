/*
 * Reports the value of one dynamic resource of the character at a tile and depth, read through
 * windowDouble with the session's world random source. Each accessor does its own lookup and read,
 * and each returns zero when no character is found. loadParams must set the resource name first.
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
 * Outputs dynamic resource current value of the character
 */
public class DynamicResourceValue extends AbstractExpression<DynamicResourceParam> {

    /**
     * Resource name from dynamic_resource; it stays null until loadParams runs.
     */
    private String resource;

    public DynamicResourceValue() {
        super("Dynamic Resource of Character - Current Value");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.resource = params.get(DynamicResourceParam.DYNAMIC_RESOURCE.getKey());
    }

    @Override
    public Expression<DynamicResourceParam> copy() {
        return new DynamicResourceValue();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0L;
        }
        // Each accessor makes its own windowDouble call with the world random source, so
        // evaluating both asLong and asDouble means two separate reads.
        double value = character.getStatCalculator().windowDouble(session.getWorldRandom(), resource);
        // Truncates toward zero: 7.8 becomes 7 and -1.5 becomes -1.
        return (long) value;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.DOUBLE;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return "0";
        }
        double value = character.getStatCalculator().windowDouble(session.getWorldRandom(), resource);
        // Prints the full double, e.g. "7.8", where asLong would give 7.
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0d;
        }
        double value = character.getStatCalculator().windowDouble(session.getWorldRandom(), resource);
        return value;
    }
}
