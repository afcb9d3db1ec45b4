/*
 * A pooled pairing of a chunk-local tile with the NPC standing on it. Because an entry compares
 * against a plain Tile via Tile.ORDER, NpcChunk can binary-search its entries with a tile as the
 * key.
 */
package world.npc;

import app.geometry.Tile;
import app.pool.ObjectPool;
import npc.ScriptedNpc;

public class NpcChunkEntry implements Comparable<Tile>{
    private static final ObjectPool<NpcChunkEntry> pool = new ObjectPool<NpcChunkEntry>() {

        @Override
        protected NpcChunkEntry create() {
            return new NpcChunkEntry();
        }

        @Override
        protected void reset(NpcChunkEntry object) {
        }
    };

    protected NpcChunkEntry () {
    }

    public static NpcChunkEntry obtain(final Tile coordinate, final ScriptedNpc npc) {
        NpcChunkEntry item = pool.acquire();
        // The tile is copied; this entry owns the copy and releases it later.
        item.tile = coordinate.copy();
        item.npc = npc;
        return item;
    }

    @Override
    public int compareTo(final Tile o) {
        return Tile.ORDER.compare(this.tile, o);
    }

    /**
     * Releases the owned tile copy and clears both fields before pooling, so the entry must not be
     * used afterwards.
     */
    public void release() {
        this.npc = null;
        this.tile.release();
        this.tile = null;
        pool.release(this);
    }

    private Tile          tile;
    private ScriptedNpc npc;


    public Tile getTile() {
        return tile;
    }

    public ScriptedNpc getNpc() {
        return npc;
    }
}
