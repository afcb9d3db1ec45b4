/*
 * Keeps loaded chunks in memory keyed by grid position, loads misses from an object store, and
 * remembers positions the store lacks so later lookups skip it. When the map reaches its limit,
 * modified chunks are written back and the whole map is emptied. saveAndClear does the same
 * write-back inside a transaction and also forgets the remembered misses.
 */
package world.chunk.cache;

import app.config.GameSettings;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.SceneStore;
import app.store.ObjectStore;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import world.chunk.base.BaseChunk;
import world.BlockChunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChunkCache {

    private final int maxChunks;
    private final SceneStore world;

    private final Map<GridPoint, BlockChunk> chunks;
    /**
     * Positions whose storage lookup returned null; getChunk answers them with null until
     * discardChunk or saveAndClear removes them.
     */
    private final Set<GridPoint> unloaded;
    private final ObjectStore<BlockChunk> storage;

    public ChunkCache(SceneStore world,
                      ObjectStore<BlockChunk> storage,
                      GameSettings gameCfg) {
        this.maxChunks = gameCfg.getChunkCacheSize();
        this.world = world;

        this.chunks = new HashMap<>();
        this.unloaded = new HashSet<>();

        this.storage = storage;
    }

    private void putChunk(BlockChunk chunk) {
        // The flush is all or nothing: with a limit of 4 and 4 chunks cached, loading a fifth
        // saves the modified ones and leaves only the new chunk cached.
        if (chunks.size() >= maxChunks) {
            Log2.warnWith("World cache flush " + chunks.size() + " >= " + maxChunks, this);

            for (final BlockChunk mapChunk : chunks.values()) {
                if (mapChunk.isModified()) {
                    Log2.infoWith("Saving updated MemoryChunk for: " + mapChunk.getPos(), this);

                    this.storage.replace(mapChunk.getPos(), mapChunk);
                }
            }

            this.chunks.clear(); // Clear the cache.
        }

        this.chunks.put(chunk.getPos(), chunk);
    }

    public void saveAndClear() {
        Log2.infoWith("Clearing world and saving modified...", this);

        // A transaction is begun for saving only if none was open, and only in that case
        // committed afterwards.
        boolean openedTransaction = false;
        if (!world.isInTransaction()) {
            this.world.beginTransaction();

            openedTransaction = true;
        }

        for (Map.Entry<GridPoint, BlockChunk> chunkEntry : this.chunks.entrySet()) {
            final BlockChunk mapChunk = chunkEntry.getValue();

            if (mapChunk.isModified()) {
                Log2.infoWith("Replacing memory chunk: " + chunkEntry.getKey(), this);

                this.storage.replace(chunkEntry.getKey(), chunkEntry.getValue());
            }

        }

        if (openedTransaction) {
            world.commitTransaction();
        }

        this.chunks.clear();
        this.unloaded.clear();
    }

    /**
     * Drops the specified chunk from the World cache.
     */
    public void discardChunk(GridPoint anyPos) {
        // Removing the position from the miss set makes the next getChunk consult storage again; a
        // modified chunk dropped here is only logged, and its changes are not written.
        this.unloaded.remove(anyPos);

        final BaseChunk chunk = this.chunks.remove(anyPos);
        if (chunk != null)
            if (chunk.isModified())
                Log2.errorWith("Discarding MemoryChunk with modifications at "
                               + anyPos, this);
    }

    public BlockChunk getChunk(GridPoint pos) {
        BlockChunk found = this.chunks.get(pos);
        if (found != null) {
            return found;
        }

        if (this.unloaded.contains(pos)) {
            return null;
        }

        found = this.storage.get(pos);
        if (found == null) {
            // A copy is stored because callers may recycle the point they passed, as getValue does
            // right after this call.
            this.unloaded.add(pos.copy());
        } else {
            this.putChunk(found);
        }

        return found;
    }

    public byte getValue(Tile tile, long z) {
        final GridPoint pos = GridPoint.fromPosition(tile, z);
        final BlockChunk chunk = this.getChunk(pos);

        pos.recycle();

        // A chunk that is neither cached nor stored reads as 0.
        if (chunk == null) {
            return 0;
        }

        final Tile local = CoordinateUtil.toLocalCoords(tile);
        final byte value = chunk.get((int) local.getX(), (int) local.getY());

        local.release();

        return value;
    }

    public boolean hasValue(Tile tile, long z) {
        // The byte is sign-extended, so the mask keeps bit 7 and everything above it: (byte) 0x80
        // becomes 0xFFFFFF80 and gives true, while 0x7F gives false.
        return (this.getValue(tile, z) & 0xFFFFFF80) != 0;
    }

}
