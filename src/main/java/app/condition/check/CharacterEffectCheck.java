/*
 * Tests whether the character found at a tile carries an effect whose definition id equals the
 * configured effect name, optionally inverting the answer. loadParams fills effectName and
 * requireMissing from the params map, then asLong scans the row's effect list; asString and
 * asDouble only reformat that 0/1 result.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.types.AttributeType;
import app.util2.ParseUtil;
import java.util.Map;

/**
 * 1.0 if true, else 0.0
 * <p>
 * Character effect check
 */
public class CharacterEffectCheck extends AbstractExpression<CharacterEffectParam> {

    /**
     * When true the result is inverted, so the check passes only if the effect is absent.
     */
    private boolean requireMissing;

    private String effectName;

    public CharacterEffectCheck() {
        super("Character Effect Check");
        this.requireMissing = false;
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        this.requireMissing = ParseUtil.parseBooleanOrDefault(params.get(CharacterEffectParam.IS_REQUIRE_MISSING.getKey()), false);
        this.effectName = params.get(CharacterEffectParam.EFFECT.getKey());
    }

    @Override
    public Expression<CharacterEffectParam> copy() {
        return new CharacterEffectCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        // No row yields 0 even when requireMissing is set, so an empty tile never satisfies a
        // "missing" check.
        if (q == null) {
            return 0;
        }
        boolean exists = false;
        var list = q.getEffects();
        // A null effect list is treated like an empty one: exists stays false.
        if (list != null) {
            for (int i = 0, n = list.size(); i < n; i++) {
                var ac = list.get(i);
                var d = ac.getDefinition();
                // Scanning stops at the first matching id; if effectName was never supplied it is
                // null and no id equals it.
                if (d.getId().equals(this.effectName)) {
                    exists = true;
                    break;
                }
            }
        }
        if (requireMissing) {
            return exists ? 0L : 1L;
        } else {
            return exists ? 1L : 0L;
        }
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
