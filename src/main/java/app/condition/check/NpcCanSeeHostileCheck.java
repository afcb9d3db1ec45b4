/*
 * Reports 1 when a scripted NPC at the tile has a hostile adjacent to it, as decided by
 * CharacterActionLib.hasAdjacentHostile, else 0. Empty tiles and rows that are not ScriptedNpc
 * give 0 before the library is called, and asString and asDouble reuse asLong.
 */
package app.condition.check;

import app.character.action.CharacterActionLib;
import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class NpcCanSeeHostileCheck extends AbstractExpression<ConfigKeys> {

    public NpcCanSeeHostileCheck() {
        super("NPC Can See Hostile?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new NpcCanSeeHostileCheck();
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
        // The tile and time arguments are not passed on; the library works from the session and
        // the NPC itself.
        boolean seesHostile = CharacterActionLib.hasAdjacentHostile(s, n, null);
        if (!seesHostile) {
            return 0L;
        } else {
            return 1;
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
