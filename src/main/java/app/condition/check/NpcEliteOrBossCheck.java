/*
 * Reports 1 when the character at a tile is defined as a boss or an elite, depending on which of
 * the two switches loadParams enabled. The definition is looked up by the row's owner name in the
 * NPC state's character registry; asString and asDouble reuse asLong.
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
 * 1 if the character's definition is a boss or an elite, as configured
 */
public class NpcEliteOrBossCheck extends AbstractExpression<EliteOrBossParam> {

    /**
     * Both switches start false, and with both false asLong returns 0 for every row.
     */
    private boolean requireElite;
    private boolean requireBoss;

    public NpcEliteOrBossCheck() {
        super("NPC Elite or Boss?");
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        var ekp = EliteOrBossParam.REQUIRE_ELITE;
        this.requireElite = ParseUtil.parseBooleanWithFallback(params.get(ekp.getKey()), ekp.getDefault());
        var bkp = EliteOrBossParam.REQUIRE_BOSS;
        this.requireBoss = ParseUtil.parseBooleanWithFallback(params.get(bkp.getKey()), bkp.getDefault());
    }


    @Override
    public Expression<EliteOrBossParam> copy() {
        return new NpcEliteOrBossCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        // The switches combine as OR: with both on, a boss returns 1 from this branch before the
        // elite test runs, and an elite that is not a boss returns 1 from the next one.
        if (requireBoss) {
            var d = s.getNpcState().getCharacterRegistry().getCharacter(q.getOwnerName());
            // A null definition fails this test and falls through.
            if (d != null && d.isBoss()) {
                return 1;
            }
        }
        if (requireElite) {
            var d = s.getNpcState().getCharacterRegistry().getCharacter(q.getOwnerName());
            if (d != null && d.isElite()) {
                return 1;
            }
        }
        return 0;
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
