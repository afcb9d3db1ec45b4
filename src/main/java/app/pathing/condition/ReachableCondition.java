/*
 * Tests whether a tile is free to stand on. The character's own tile on its plane is always
 * allowed. Otherwise the tile needs a loaded chunk, the high bit set in its chunk byte and only
 * projectile decorations, and no NPC or player may stand there unless it is the character itself.
 * ignoreAvoids plays no part, and the max cost is fixed at 30.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.math.CoordinateUtil;
import app.state.BiomeDatabase;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.state.PlayerSave;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.List;

public class ReachableCondition implements PathCondition {

    private final BiomeDatabase level;
    private final DecorationCache entityIndex;
    private final PlayerSave player;
    private final NpcCache mobList;
    public ReachableCondition(final BiomeDatabase level, final DecorationCache entityIndex, final PlayerSave player, final NpcCache mobList) {
        super();
        this.level = level;
        this.entityIndex = entityIndex;
        this.mobList = mobList;
        this.player = player;
    }

    @Override
    public boolean isAllowed(final CharacterBase character, final Tile atObject, final long plane, boolean ignoreAvoids) {

        // This runs before any chunk, decoration or occupant test, so a character never blocks its
        // own tile.
        if (character != null && plane == character.getCreatedAt() && atObject.equals(character.getLocation()))
            return true;

        final GridPoint gridPoint = GridPoint.fromPosition(atObject, plane);
        final DecorationCache entityIndex = this.entityIndex;
        final ChunkData chunk = this.level.getChunkCache().getChunk(gridPoint);

        if (chunk == null) {
            gridPoint.recycle();
            return false;
        }

        final Tile inChunkCoord = CoordinateUtil.toLocalCoords(atObject);
        final byte data = chunk.get((int) inChunkCoord.getX(), (int) inChunkCoord.getY());
        final byte mask = ~0b01111111;
        final int walkNibble = data & mask;
        // Only walkNibble != 0 is tested here, which is the same high-bit test, since the
        // sign-extended result is nonzero only when that bit is set.
        final boolean walk = walkNibble != 0;
        if (!walk) {
            gridPoint.recycle();
            return false;
        }

        final DecoratorStore decoratorStore = entityIndex.getStore(gridPoint);
        // A missing decorator store counts as no decorations.
        if (decoratorStore != null) {
            final List<DecoratorDefinition> decorations = decoratorStore.decoratorsAt(inChunkCoord);
            if (decorations != null) {
                for (int a = 0; a < decorations.size(); a++) {
                    final DecoratorDefinition decoration = decorations.get(a);
                    // Any decoration that is not a projectile blocks, so walkable decorations
                    // block here too.
                    if (!decoration.isProjectile()) {
                        gridPoint.recycle();
                        return false;
                    }
                }
            }
        }

        final CharacterBase castToEntityColliding = this.mobList.getNpcAt(atObject, plane);
        if (castToEntityColliding != null) {
            // With a null character, any NPC on the tile blocks it.
            if ((character == null || !castToEntityColliding.getUniqueId().equals(character.getUniqueId()))) {
                gridPoint.recycle();
                return false;
            }
        }

        final CharacterBase player = this.player.getPlayerEntity();
        if (player.getLocation().equals(atObject) && player.getCreatedAt() == plane) {
            // The player's tile blocks every other character and a null one.
            if ((character == null || !character.getUniqueId().equals(player.getUniqueId()))) {
                gridPoint.recycle();
                return false;
            }
        }
        gridPoint.recycle();
        return true;
    }

    @Override public int getMaxCost() {
        return 30;
    }
}
