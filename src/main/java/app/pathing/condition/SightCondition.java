/*
 * Tests whether sight passes through a tile. A character with pass-through-wall sees through any
 * tile. Otherwise the tile needs a loaded chunk, the high bit set in its chunk byte, and no
 * decoration that is not visible. Beyond that effect, the character and ignoreAvoids play no part,
 * and the max cost is fixed at 30.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.metrics.filter.StatusEffect;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.state.BiomeDatabase;
import app.state.DecorationCache;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.List;

public class SightCondition implements PathCondition {

    private final BiomeDatabase level;
    private final DecorationCache entityIndex;
    public SightCondition(BiomeDatabase level, DecorationCache entityIndex) {
        this.level = level;
        this.entityIndex = entityIndex;
    }

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        boolean harmless = character != null && character.getStatCalculator().hasMatch(StatusEffect.ENABLE_PASS_THROUGH_WALL.getStatId());
        // This returns before any chunk lookup, so such characters see even into chunks that are
        // not loaded.
        if (harmless)
            return true;
        final GridPoint gridPoint = GridPoint.fromPosition(atObject, plane);
        final ChunkData chunk = this.level.getChunkCache().getChunk(gridPoint);
        if (chunk == null) {
            // Unlike the walk conditions, a missing chunk is logged as well as rejected.
            Log2.errorWith("Can't see - No chunk " + gridPoint, this);
            gridPoint.recycle();
            return false;
        }

        final Tile inChunkCoord = CoordinateUtil.toLocalCoords(atObject);
        final byte data = chunk.get((int) inChunkCoord.getX(), (int) inChunkCoord.getY());
        final byte mask = ~0b01111111;
        final int walkNibble = data & mask;
        final boolean canSee = walkNibble != 0x00; // no vision when the high bit of the tile is unset
        if (!canSee) {
            inChunkCoord.release();
            gridPoint.recycle();
            return false;
        }

        final DecoratorStore decoratorStore = this.entityIndex.getStore(gridPoint);
        if (decoratorStore != null) {
            final List<DecoratorDefinition> decorations = decoratorStore.decoratorsAt(inChunkCoord);
            if (decorations != null) {
                for (int a = 0, decorationsSize = decorations.size(); a < decorationsSize; a++) {
                    final DecoratorDefinition decoration = decorations.get(a);
                    // One decoration that is not visible blocks the view; walkable and projectile
                    // flags are not consulted.
                    if (!decoration.isVisible()) {
                        inChunkCoord.release();
                        gridPoint.recycle();
                        return false;
                    }
                }
            }
        }

        // Both pooled objects are released on each path that obtained them.
        inChunkCoord.release();
        gridPoint.recycle();

        return true;
    }

    @Override public int getMaxCost() {
        return 30;
    }
}
