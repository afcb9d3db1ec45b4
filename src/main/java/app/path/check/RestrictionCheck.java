package app.path.check;

import app.state.DecorationCache;
import app.state.NpcCache;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.pathing.MoveRule;
import world.chunk.ChunkProvider;
import app.decorator.DecoratorDefinition;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.List;
import java.util.Random;

/**
 * Validates tiles against decorator restrictions.
 * <p>
 * Checks if a tile satisfies all restrictions defined
 * in a {@link DecoratorDefinition}. Optionally checks for an
 * existing instance of the same decorator type at the
 * destination, blocking further movement.
 * </p>
 *
 * @see DecoratorDefinition
 */
public class RestrictionCheck implements MoveRule {
    private final List<DecoratorRestriction<?>> restrictions;
    /**
     * The count is fixed at construction, so only the restrictions present then are checked.
     */
    private final int restrictionCount;
    private final String typeName;
    private final boolean excludeSameType;

    public RestrictionCheck(DecoratorDefinition definition, boolean excludeSameType) {
        this.restrictions = definition.getRestrictions();
        this.restrictionCount = restrictions.size();
        // Same-type matching compares this GUID with equals.
        this.typeName = definition.getGuid();
        this.excludeSameType = excludeSameType;
    }

    /**
     * Validates a destination tile against all restrictions.
     * <p>
     * If enabled and the same decorator type exists at the tile,
     * returns false. Then, all restrictions in the definition must pass.
     * </p>
     *
     * @param session      the session context
     * @param from         origin tile (ignored)
     * @param to           destination tile to validate
     * @param z  the z level of the move
     * @return true if all restrictions are satisfied and no same-type
     *         decorator exists, false otherwise
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        // Block movement if another instance of the same decorator type exists at the destination
        if (excludeSameType) {
            List<DecoratorDefinition> actual = session.getDecoratorState().getDecorations(to, z);

            // A null decorator list means the same-type test cannot block the tile.
            if (actual != null) {
                for (int i = 0, len = actual.size(); i < len; ++i) {
                    DecoratorDefinition existing = actual.get(i);
                    if (existing.getGuid().equals(typeName)) {
                        return false;
                    }
                }
            }
        }

        // Reject when any restriction fails
        if (restrictionCount > 0) {
            // A provider is built on every call, but only when there is at least one restriction.
            ChunkProvider provider = new ChunkProvider(session);
            GridPoint key = GridPoint.fromPosition(to, z);
            DecorationCache decorations = session.getDecoratorState();
            NpcCache npcs = session.getNpcState();
            Random random = session.getWorldRandom().getGameRandom();

            for (int i = 0; i < restrictionCount; ++i) {
                // Evaluation stops at the first failing restriction. Later restrictions are not
                // called and draw nothing from the shared Random, so their order affects the
                // random sequence.
                if (!restrictions.get(i).allows(provider, decorations, npcs, random, to, z)) {
                    key.recycle();
                    return false;
                }
            }

            key.recycle();
        }

        // Reached when there are no restrictions and no same-type decorator blocks the tile.
        return true;
    }

    @Override
    public Tile getBestTile() {
        return null;
    }
}
