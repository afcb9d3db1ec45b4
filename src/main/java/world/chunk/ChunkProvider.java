/*
 * Holds only the session, and each resolve call reaches into its biome database, so a null from
 * the cache, meaning no stored chunk, is returned unchanged.
 */
package world.chunk;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.util2.Provider;
import world.BlockChunk;

/**
 * Resolves chunks through the session's chunk cache.
 */
public class ChunkProvider implements Provider {

    private final GameSession2<?> level;

    public ChunkProvider(GameSession2<?> level) {
        this.level = level;
    }

    @Override
    public BlockChunk resolve(GridPoint request) {
        return this.level.getBiomeDatabase().getChunkCache().getChunk(request);
    }

}
