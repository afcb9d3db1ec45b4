/*
 * Returns the BlockChunk that belongs to a given grid point.
 */
package app.util2;

import app.geometry.GridPoint;
import world.BlockChunk;

public interface Provider {
	BlockChunk resolve(GridPoint chunkXyz);
}
