/*
 * Reports 1 when a scripted NPC at the tile has at least one activity whose canExecute accepts the
 * current session and that NPC, else 0. Empty tiles and rows that are not ScriptedNpc give 0, and
 * asString and asDouble reformat asLong.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

/**
 * Can perform activity
 */
public class NpcActivityAvailableCheck extends AbstractExpression<ConfigKeys> {

    public NpcActivityAvailableCheck() {
        super("NPC Activity Available?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new NpcActivityAvailableCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        if (q instanceof ScriptedNpc == false) {
            return 0;
        }
        ScriptedNpc n = (ScriptedNpc) q;
        var set = n.getActivities();
        // Scans in list order and stops at the first executable activity, so later activities are
        // not checked once one passes; an empty list returns 0.
        for (int i = 0, n2 = set.size(); i < n2; i++) {
            if (set.get(i).canExecute(s, n)) {
                return 1L;
            }
        }
        return 0L;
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
