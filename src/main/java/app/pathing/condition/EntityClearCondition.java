/*
 * Tests a tile only against the decorations cached at it on the plane, ignoring the character and
 * ignoreAvoids. A tile with no decoration list is allowed, and a single decoration that is neither
 * walkable nor a projectile blocks it; -1 means no max cost.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.Tile;
import app.state.DecorationCache;
import app.decorator.DecoratorDefinition;

import java.util.List;

public class EntityClearCondition implements PathCondition {

    private final DecorationCache level;
    public EntityClearCondition(DecorationCache level) {
        this.level = level;
    }

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        final List<DecoratorDefinition> decorations = this.level.getDecorations(atObject, plane);
        if (decorations == null) {
            return true;
        }
        int size = decorations.size();
        for (int a = 0; a < size; a++) {
            final DecoratorDefinition decoration = decorations.get(a);
            if (!decoration.isWalkable() && !decoration.isProjectile()) {
                return false;
            }
        }
        return true;
    }

    @Override public int getMaxCost() {
        return -1;
    }
}
