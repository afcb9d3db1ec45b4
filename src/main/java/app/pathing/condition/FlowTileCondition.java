/*
 * Decides whether flow may enter a tile. The tile needs a loaded chunk, the high bit set in its
 * chunk byte, and no decoration that is not-allow-flow or, unless ignoreAvoids, avoid-pathing. The
 * max cost comes from the MAX_FLOW_TILE_SEARCH setting, read once at construction.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.math.CoordinateUtil;
import app.state.BiomeDatabase;
import app.state.DecorationCache;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.List;

public class FlowTileCondition implements PathCondition {

    private final BiomeDatabase level;
    private final DecorationCache entityIndex;
    private final int maxSearch;
    public FlowTileCondition(BiomeDatabase level, DecorationCache entityIndex, GameSettings gameSettings) {
        this.level = level;
        this.entityIndex = entityIndex;
        this.maxSearch = gameSettings.getInt(GameSetting.MAX_FLOW_TILE_SEARCH);
    }

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        final GridPoint gridPoint = GridPoint.fromPosition(atObject, plane);
        final ChunkData chunk = this.level.getChunkCache().getChunk(gridPoint);
        // A tile in a chunk that is not loaded is never allowed.
        if (chunk == null) {
            gridPoint.recycle();
            return false;
        }
        final Tile inChunkCoord = CoordinateUtil.toLocalCoords(atObject);
        final byte data = chunk.get((int) inChunkCoord.getX(), (int) inChunkCoord.getY());
        // As a byte, mask is 0x80. After sign extension, data & mask equals (byte) 0x80 exactly
        // when the high bit of data is set, so 0x85 passes and 0x05 fails; data != 0 adds no
        // further case.
        final byte mask = ~0b01111111;
        final int walkNibble = data & mask;
        final boolean walk = data != 0 && walkNibble == (byte) 0x80;

        if (!walk) {
            gridPoint.recycle();inChunkCoord.release();return false;
        }

        final DecoratorStore decoratorStore = this.entityIndex.getStore(gridPoint);
        final List<DecoratorDefinition> decorations = decoratorStore.decoratorsAt(inChunkCoord);
        if (decorations != null) {
            for (int a = 0; a < decorations.size(); a++) {
                final DecoratorDefinition decoration = decorations.get(a);
                if ((!ignoreAvoids && decoration.isAvoidPathing()) || decoration.isNotAllowFlow()) {
                    // The GridPoint and the local Tile are released before each return once they
                    // have been obtained.
                    gridPoint.recycle();
                    inChunkCoord.release();
                    return false;
                }
            }
        }
        gridPoint.recycle();inChunkCoord.release();
        return true;
    }

    @Override public int getMaxCost() {
        return this.maxSearch;
    }
}
