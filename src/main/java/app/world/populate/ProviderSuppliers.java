/*
 * Groups position-keyed suppliers for chunks, rooms, connections, regions and structures, like
 * GeneratorProviders but without segments or transactions.
 */
package app.world.populate;

import world.BlockChunk;
import world.dungeon.Room;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileSnapshot;

import java.util.List;

public interface ProviderSuppliers {

	Supplier<BlockChunk> getChunkSupplier();

	Supplier<List<Room>> getRoomSupplier();

	Supplier<List<TileBounds>> getConnectionSupplier();

	Supplier<List<TileSnapshot>> getRegionSupplier();

	StructureSupplier getStructureSupplier();

	;
}
