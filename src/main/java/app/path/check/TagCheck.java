package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.pathing.MoveRule;
import app.decorator.DecoratorDefinition;

import java.util.List;

/**
 * Boolean rule for checking if a tile has decorators with tags.
 * <p>
 * Tests whether any decorator at the tile contains any of the given tags.
 * </p>
 *
 * @see DecoratorDefinition#hasAnyTag(List)
 */
public class TagCheck implements MoveRule {
    private final List<String> tags;

    /**
     * The list is kept by reference, not copied.
     */
    public TagCheck(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Checks if a tile has any decorators with the matching tags.
     *
     * @param session     the session context
     * @param from        source tile (ignored)
     * @param to          pathfinding target tile
     * @param z the z level of the move
     * @return true if a decorator at the tile has any of the given tags
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        List<DecoratorDefinition> actual = session.getDecoratorState().getDecorations(to, z);

        // Unlike ChunkPathCheck, this rule requires a decorator to be present. A tile with no
        // decorators is rejected, whether the list is null or empty.
        if (actual == null) {
            // Return false if unable to check the decorator
            return false;
        }

        for (int i = 0, len = actual.size(); i < len; ++i) {
            DecoratorDefinition decorator = actual.get(i);

            // The first decorator carrying any of the tags is enough.
            if (decorator.hasAnyTag(tags)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Tile getBestTile() {
        return null;
    }
}
