package app.path.check;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.pathing.MoveRule;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.List;
import java.util.Map;

/**
 * Checks movement based on chunk terrain and decorator data.
 * <p>
 * For ground movement, requires a floor cell, walkable
 * decorators via {@link DecoratorDefinition#isWalkable()},
 * no NPC on the tile and no player on the tile.
 * When {@code requireGround} is false, all of these checks
 * are skipped. When {@code checkEntities} is enabled, tiles
 * holding items are rejected as well. Tiles without chunk
 * data are rejected. Start is null.
 * </p>
 *
 * @see DecoratorDefinition#isWalkable()
 */
public class ChunkPathCheck implements MoveRule {
    private final boolean requireGround;
    private final boolean checkEntities;

    /**
     * Constructs a chunk path evaluator.
     *
     * @param requireGround true for ground movement
     * @param checkEntities true to reject tiles holding items
     */
    public ChunkPathCheck(boolean requireGround, boolean checkEntities) {
        this.requireGround = requireGround;
        this.checkEntities = checkEntities;
    }

    /**
     * Checks if a position is walkable according to chunk
     * terrain, decorators, NPCs, the player and optionally items.
     *
     * @param session      the session context
     * @param from         the originating tile (ignored)
     * @param to           the destination tile to evaluate
     * @param z  the z level of the move
     * @return {@code true} if the tile has chunk data and no check blocks it
     */
    @Override
    public boolean isAllowed(GameSession2<?> session, Tile from, Tile to, long z) {
        // The key is released at the end of the method on every path, including when no chunk is
        // found.
        GridPoint key = GridPoint.fromPosition(to, z);
        ChunkData chunk = session.getBiomeDatabase().getChunkCache().getChunk(key);
        boolean response = false;

        // A tile outside any loaded chunk is always rejected, whatever the flags are.
        if (chunk == null) {
            Log2.warnWith("No chunk for " + key + " can't path", this);
        } else {
            // local is created and released only in this branch.
            Tile local = CoordinateUtil.toLocalCoords(to);
            boolean walkable = true;
            if (requireGround) {
                // Reject cells whose upper bits do not match the floor pattern
                if ((chunk.get((int) local.getX(), (int) local.getY()) & ~0x7f) != -128) {
                    walkable = false;
                }

                // If the tile is walkable, check the live store for any decorator
                if (walkable) {
                    // With no store for the chunk, the decorator check passes.
                    DecoratorStore store = session.getDecoratorState().getStore(key);

                    if (store != null) {
                        List<DecoratorDefinition> actual = store.decoratorsAt(local);

                        // Reject when any decorator is present and blocks movement
                        if (actual != null) {
                            // A single non-walkable decorator is enough to reject the tile. An
                            // empty list passes.
                            for (int i = 0; i < actual.size(); ++i) {
                                if (!actual.get(i).isWalkable()) {
                                    walkable = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Reject the tile when an NPC occupies it
                if (walkable) {
                    if (session.getNpcState().getNpcAt(to, z) != null) {
                        walkable = false;
                    }
                }

                // Reject the tile when the player occupies it
                if (walkable) {
                    CharacterBase player = session.getItemState().getPlayerEntity();
                    // The player blocks only when its depth equals z.
                    if (player.getCreatedAt() == z && player.getLocation().equals(to)) {
                        walkable = false;
                    }
                }
            }

            // The item check also runs when requireGround is false, because walkable is still true
            // at this point.
            if (walkable && checkEntities) {
                // Obtain any items on this tile
                Map<Tile, List<ItemInstance>> metadata = session.getAchievementState().getMap(key);

                if (metadata != null) {
                    List<ItemInstance> actual = metadata.get(local);

                    // An empty item list does not block the tile.
                    if (actual != null && !actual.isEmpty()) {
                        walkable = false;
                    }
                }
            }

            response = walkable;
            local.release();
        }

        key.recycle();
        return response;
    }

    /**
     * Obtains no best tile.
     *
     * @return {@code null}
     */
    @Override
    public Tile getBestTile() {
        return null;
    }
}
