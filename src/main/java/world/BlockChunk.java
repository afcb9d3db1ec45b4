/*
 * Stores a square block of byte values for one grid position and marks itself modified on each
 * write, so a cache can tell which chunks to persist.
 */
package world;

import app.geometry.GridPoint;
import world.chunk.base.BaseChunk;

public class BlockChunk extends BaseChunk {

    private final byte[] data;

    public BlockChunk(GridPoint pos) {
        super(pos.copy());

        // The 4096 bytes form a 64 by 64 grid; cell (x, y) sits at x + y * 64, so (3, 2) is index
        // 131.
        this.data = new byte[4096];
    }

    public BlockChunk(GridPoint pos, byte[] chunkData) {
        super(pos.copy());

        this.data = chunkData;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public byte get(int x, int y) {
        return this.data[x + (y * 64)];
    }

    public void set(byte value, int x, int y) {
        this.data[x + (y * 64)] = value;

        // Mark the chunk as being modified
        // so that it gets saved on unload
        this.setModified(true);
    }

    @Override
    public String toString() {
        return "Chunk @ " + super.getPos();
    }

}
