/*
 * Keeps the NPCs of one chunk as pooled entries in a list sorted by tile. Every lookup, insert and
 * removal uses Collections.binarySearch with a chunk-local Tile as the key. Chunks come from a
 * static pool through obtain or obtainFromArea, which set the chunk's grid position. setNpc
 * inserts or replaces, removeNpc removes by tile, and removeSpecificNpc removes only when the
 * unique id matches. Each removal releases the entry back to its pool.
 */
package world.npc;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.pool.ObjectPool;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import npc.ScriptedNpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data structure for storing NPCs in a chunk.
 */
public class NpcChunk {

    private GridPoint                     area;
    /**
     * Must stay sorted by Tile.ORDER, because every lookup binary-searches it; callers of
     * getEntries must keep that order.
     */
    private final List<NpcChunkEntry> entries = new ArrayList<>();

    protected NpcChunk() {
    }

    public static NpcChunk obtain(final long worldX, final long worldY, final long worldZ) {
        NpcChunk item = pool.acquire();
        item.area = GridPoint.of(worldX, worldY, worldZ);
        return item;
    }

    public static NpcChunk obtainFromArea(final GridPoint area) {
        NpcChunk item = pool.acquire();
        item.area = area.copy();
        return item;
    }


    private static final ObjectPool<NpcChunk> pool = new ObjectPool<NpcChunk>() {

        @Override
        protected NpcChunk create() {
            return new NpcChunk();
        }

        @Override
        protected void reset(NpcChunk object) {
        }
    };

    /**
     * Gets the NPC in chunk-local coordinates.
     *
     * @return null if no NPC found
     */
    public ScriptedNpc getNpc(final Tile chunkLocalCoords) {
        // NpcChunkEntry compares itself against a Tile, so the tile itself serves as the search
        // key; a negative index means no entry.
        int index = Collections.binarySearch(entries, chunkLocalCoords);
        if (index < 0) {
            return null;
        }
        return entries.get(index).getNpc();
    }

    public List<NpcChunkEntry> getEntries() {
        return entries;
    }

    public ScriptedNpc removeNpc(final Tile chunkLocalCoords) {
        int index = Collections.binarySearch(entries, chunkLocalCoords);
        if (index < 0) {
            Log2.warnWith("No npc found in (local) " + chunkLocalCoords + " in chunk " + area + " - can't remove", this);
            return null;
        }
        NpcChunkEntry entry = entries.remove(index);
        // The NPC is read before release, because releasing the entry clears its NPC reference.
        ScriptedNpc npc = entry.getNpc();
        entry.release();
        return npc;
    }

    /**
     * Removes the exact npc from the chunk data. If the location and type match,
     * but not the ID, this will fail.
     */
    public boolean removeSpecificNpc(final ScriptedNpc npc) {
        Tile coords = CoordinateUtil.toLocalCoords(npc.getLocation());
        int index = Collections.binarySearch(entries, coords);
        // The temporary local tile is released right after the search, since only the index is
        // needed from it.
        coords.release();
        if (index < 0) {
            Log2.warnWith("No " + npc.getTypeName() + " found in " + npc.getLocation(), this);
            return false;
        }
        NpcChunkEntry entry = entries.get(index);
        // A different NPC on the same tile is left in place, and false is returned.
        if (entry.getNpc().getUniqueId().equals(npc.getUniqueId())) {
            // Match! Remove
            entries.remove(index);
            entry.release();
            return true;
        }
        Log2.warnWith("Attempt to remove " + npc.getTypeName() + " at " + npc.getLocation() + " but not found", this);
        return false;
    }

    public void setNpc(final Tile chunkLocalCoords, final ScriptedNpc npc) {

        // Setting null on a tile removes whatever NPC is there.
        if (npc == null) {
            removeNpc(chunkLocalCoords);
            return;

        } else if (! CoordinateUtil.toLocalCoords(npc.getLocation()).equals(chunkLocalCoords)) {
            // The NPC's own location in chunk-local coordinates must equal the given tile;
            // otherwise this throws and nothing changes.
            throw new NullPointerException(
                    "*** Tiles don't match in NpcChunk.set() " + chunkLocalCoords + " vs " +
                            CoordinateUtil.toLocalCoords(npc.getLocation()));

        }
        NpcChunkEntry entry = NpcChunkEntry.obtain(chunkLocalCoords, npc);
        final int index = Collections.binarySearch(entries, chunkLocalCoords);
        if (index < 0) {
            // A missing tile yields -(insertion point) - 1, so (index + 1) * -1 recovers the
            // insertion point; a result of -3 inserts at 2, which keeps the list sorted.
            entries.add((index + 1) * -1, entry);
        } else {
            // An occupied tile gets its entry replaced, and the previous entry goes back to the
            // pool.
            entries.set(index, entry).release();
        }

    }

}
