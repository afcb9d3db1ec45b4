/*
 * Returns 1 when any item on the tile has a definition tagged with one of the scripted NPC's
 * groups, and 0 otherwise. asLong finds the character and requires a scripted NPC with a non-empty
 * group list. It then reads the items at the tile and depth from the achievement state and stops
 * at the first match. asString and asDouble delegate to asLong.
 */
package app.condition.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;
import entity.CharacterBase;
import java.util.List;
import npc.ScriptedNpc;

/**
 * Outputs boolean check if tile has an item matching one of the NPC's groups
 */
public class FindItemInTile extends AbstractExpression<ConfigKeys> {

    public FindItemInTile() {
        super("Find Item In Tile?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new FindItemInTile();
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
        // The NPC's groups, not its tags, are matched against the item definition tags, while the
        // decorator checks use the NPC's tags.
        List<String> groups = originNpc.getGroups();
        if (groups == null || groups.isEmpty()) {
            return 0L;
        }

        List<ItemInstance> itemInstances = session.getAchievementState().getItems(tile, depth);
        // A null item list gives 0, and an empty one falls through the loop to 0.
        if (itemInstances == null) {
            return 0L;
        }

        // Returns on the first item whose definition has any of the groups, so one match is
        // enough.
        for (int i = 0, groupsSize = itemInstances.size(); i < groupsSize; i++) {
            ItemInstance instance = itemInstances.get(i);
            if (instance.getDefinition().hasAnyTag(groups)) {
                return 1L;
            }
        }
        return 0L;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.STRING;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        long value = this.asLong(session, tile, depth);
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return this.asLong(session, tile, depth);
    }
}
