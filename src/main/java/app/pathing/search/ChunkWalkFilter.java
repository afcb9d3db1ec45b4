/*
 * Admits a tile for flow when its chunk resolves, its chunk byte is non-zero with the high bit
 * set, and none of its decorators avoids pathing (unless ignored) or disallows flow. The entity
 * argument is not used. The cost cap comes from the flow-search setting, read once at
 * construction.
 */
package app.pathing.search;

import app.config.GameSetting;
import app.config.GameSettings;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import entity.CharacterBase;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileCache;
import app.pathing.condition.PathCondition;
import app.state.DecorationCache;
import app.util.math.CoordinateUtil;
import world.chunk.ChunkData;

import java.util.List;

/**
 * Path condition that checks whether flow can pass through a tile, looked up from the loaded chunks.
 */
public class ChunkWalkFilter implements PathCondition {

    private final TileCache chunkProvider;
    private final DecorationCache chunkSource;
    private final int maxSearch;

    public ChunkWalkFilter(TileCache chunkProvider, DecorationCache chunkSource, GameSettings settings) {
        this.chunkProvider = chunkProvider;
        this.chunkSource = chunkSource;
        this.maxSearch = settings.getInt(GameSetting.MAX_FLOW_TILE_SEARCH);
    }

    @Override
    public boolean isAllowed(CharacterBase entity, Tile current, long time, boolean ignoreAvoid) {
        GridPoint point = GridPoint.fromPosition(current, time);
        ChunkData chunk = chunkProvider.resolve(point);
        // An unresolved chunk fails the tile; only point exists yet, so only it is recycled.
        if (chunk == null) {point.recycle(); return false;}

        Tile local = CoordinateUtil.toLocalCoords(current);
        byte gen = chunk.get((int)local.getX(),(int)local.getY());
        // Both the non-zero test and the high-bit test must hold; any other byte falls through to
        // the final false.
        if(gen != 0 && ((gen & 0x80) == 0x80)) {
            //check whether this tile's decorators block flow
            DecoratorStore store = chunkSource.getStore(point);
            List<DecoratorDefinition> decorators = store.decoratorsAt(local);
            if (decorators != null) {
                int len = decorators.size();
                for (int i = 0; i < len; i++) {
                    DecoratorDefinition tree = decorators.get(i);
                    // The first decorator that avoids pathing or disallows flow fails the tile; a
                    // null or empty decorator list passes.
                    if ((!ignoreAvoid && tree.isAvoidPathing()) || tree.isNotAllowFlow()) {
                        point.recycle(); local.release();return false;
                    }
                }
            }
            point.recycle();
            local.release();
            return true;
        }
        point.recycle();
        local.release();
        return false;
    }



    @Override
    public int getMaxCost() {
        return maxSearch;
    }
}
