/*
 * Draws a fresh integer from a configured inclusive range on every evaluation, using the session's
 * game random source, so repeated calls can differ. loadParams must set the bounds first; asString
 * and asDouble each call asLong and therefore draw again.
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
 * Selects a random integer from the configured range (inclusive) when evaluated
 */
public class RandomIntegerCheck extends AbstractExpression<RangeConfig> {

    private int minValue;
    private int maxValue;

    public RandomIntegerCheck() {
        super("Random Integer");
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        // The fallbacks passed here are 0 for the minimum and 100 for the maximum.
        this.minValue = ParseUtil.parseIntOrDefault(params.get(RangeConfig.MIN_VALUE.getKey()), 0);
        this.maxValue = ParseUtil.parseIntOrDefault(params.get(RangeConfig.MAX_VALUE.getKey()), 100);
    }

    @Override
    public Expression<RangeConfig> copy() {
        return new RandomIntegerCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        // n counts the integers in the inclusive range: bounds 0 and 100 give n = 101, and a draw
        // below n shifted by minValue lands back in 0..100.
        int n = maxValue + 1 - minValue;
        return minValue + s.getWorldRandom().getGameRandom().nextInt(n);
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
