/*
 * Exposes a chunk's raw byte array and single-cell reads by coordinates.
 */
package world.chunk;

public interface ChunkData {

    byte[] getData();

    byte get(int x, int y);

}
