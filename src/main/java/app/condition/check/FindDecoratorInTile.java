/*
 * Returns 1 when any decoration on the tile carries one of the tags of the scripted NPC found
 * there, and 0 otherwise. asLong checks in turn for the character, its NPC type, its tag list and
 * the decoration list, and returns 0 as soon as one is missing. asString and asDouble delegate to
 * it.
 */
package app.condition.check;

import app.decorator.DecoratorDefinition;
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
 * Outputs boolean check if tile has a decorator with one of the NPC's tags
 */
public class FindDecoratorInTile extends AbstractExpression<ConfigKeys> {

    public FindDecoratorInTile() {
        super("Find Decorator In Tile?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new FindDecoratorInTile();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        CharacterBase character = lookupRow(session, tile, depth);
        if (character == null) {
            return 0L;
        }
        // Tags are read only from scripted NPCs, so any other character type yields 0.
        if (!(character instanceof ScriptedNpc)) {
            return 0L;
        }

        ScriptedNpc originNpc = (ScriptedNpc) character;
        List<String> tags = originNpc.getTags();
        // A null or empty tag list cannot match, so the decorations are never queried.
        if (tags == null || tags.isEmpty()) {
            return 0L;
        }

        List<DecoratorDefinition> groups = session.getDecoratorState().getDecorations(tile, depth);
        if (groups == null) {
            return 0L;
        }

        // Stops at the first decoration that matches any tag, so the result is 1 whether one
        // decoration matches or many do.
        for (int i = 0, groupsSize = groups.size(); i < groupsSize; i++) {
            DecoratorDefinition group = groups.get(i);
            if (group.hasAnyTag(tags)) {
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
