/*
 * Reports 1 when a scripted NPC at the tile currently holds a known player tile, else 0; only the
 * presence of that tile is checked, not where it is. Empty tiles and rows other than ScriptedNpc
 * give 0, and the other views reuse asLong.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;

public class NpcKnowsPlayerTileCheck extends AbstractExpression<ConfigKeys> {

    public NpcKnowsPlayerTileCheck() {
        super("NPC Knows Player Tile?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new NpcKnowsPlayerTileCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        // Other row kinds give 0, since getKnownPlayerTile is reached only through ScriptedNpc.
        if (q instanceof ScriptedNpc == false) {
            return 0;
        }
        ScriptedNpc n = (ScriptedNpc) q;
        return n.getKnownPlayerTile() == null ? 0L : 1L;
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
