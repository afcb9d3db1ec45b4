/*
 * Returns 1 when the purchase state's findTileForPathList finds a tile for the scripted NPC at
 * this position and its tags, and 0 otherwise. The character lookup, NPC type test and tag check
 * come first and return 0 early. The search therefore runs only for a scripted NPC with at least
 * one tag.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;
import entity.CharacterBase;
import java.util.List;
import npc.ScriptedNpc;

/**
 * Outputs boolean check if something with one of the NPC's tags is found nearby
 */
public class FindDecoratorNearby extends AbstractExpression<ConfigKeys> {

    public FindDecoratorNearby() {
        super("Find Decorator Nearby?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new FindDecoratorNearby();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0L;
        }
        if (!(character instanceof ScriptedNpc)) {
            return 0L;
        }

        ScriptedNpc originNpc = (ScriptedNpc) character;
        List<String> tags = originNpc.getTags();
        if (tags == null || tags.isEmpty()) {
            return 0L;
        }

        // Only whether a tile comes back matters; the tile itself is discarded.
        if (session.getPurchaseState().findTileForPathList(session, originNpc, tile, depth, tags, false) == null) {
            return 0L;
        }
        return 1L;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        long value = this.asLong(session, tile, depth);
        // Renders as "1" or "0".
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return this.asLong(session, tile, depth);
    }
}
