package app.path.check;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.pathing.MoveRule;

import java.util.List;

/**
 * Verifies that entries at a tile include at least
 * one with a matching name.
 */
public class MetadataCheck implements MoveRule {
    private final List<String> names;

    /**
     * Constructs a check for entry names.
     *
     * @param names the names to require
     */
    public MetadataCheck(List<String> names) {
        // The list is kept by reference, not copied.
        this.names = names;
    }

    /**
     * Checks if any entry at the tile matches a required name.
     *
     * @param session      the session context
     * @param from         the origin tile (ignored)
     * @param to           the destination tile to check
     * @param z  the z level of the move
     * @return {@code true} if at least one entry matches
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        List<ItemInstance> actual = session.getAchievementState().getItems(to, z);

        // A tile is rejected both for a null list and, through the loop, for an empty one. This
        // rule requires an item, while ChunkPathCheck with checkEntities rejects tiles that hold
        // items.
        if (actual == null) {
            // Reject when no entry occupies the tile
            return false;
        }

        for (int i = 0, len = actual.size(); i < len; ++i) {
            // Approve when any matching entry is found
            ItemInstance entry = actual.get(i);
            // The first entry matching any name is enough.
            if (names.contains(entry.getDefinition().getName())) {
                return true;
            }
        }

        // Reject when all entries fail the name check
        return false;
    }

    @Override
    public Tile getBestTile() {
        return null;
    }
}
