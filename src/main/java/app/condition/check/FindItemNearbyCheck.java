/*
 * Reports whether a scripted NPC at the given tile can find an item matching its groups, by
 * handing the search to the session's purchase state. The row must be a ScriptedNpc with a
 * non-empty group list before any search is attempted; every failed step returns 0.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;
import java.util.List;

public class FindItemNearbyCheck extends AbstractExpression<ConfigKeys> {

    public FindItemNearbyCheck() {
        super("Find Item Nearby?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new FindItemNearbyCheck();
    }

    /**
     * 1 if an item of the NPC's groups is found nearby, else 0.
     */
    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var q = lookupRow(s, c, t);
        if (q == null) {
            return 0;
        }
        // Only ScriptedNpc exposes getGroups here, so other row kinds give 0.
        if (q instanceof ScriptedNpc == false) {
            return 0;
        }
        ScriptedNpc n = (ScriptedNpc) q;
        List<String> itemGroups = n.getGroups();
        // A null or empty group list returns 0 without calling the search.
        if (null == itemGroups || itemGroups.isEmpty()) {
            return 0;
        }
        var p = s.getPurchaseState();
        var item = p.findTileForPathFlat(s, n, c, t, itemGroups, false);
        // Only whether a tile came back matters; its location is discarded.
        if (item == null) {
            return 0;
        }
        return 1L;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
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
