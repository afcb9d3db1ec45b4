package app.world.populate;

import world.BlockChunk;
import world.dungeon.Room;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileSnapshot;

import java.util.List;

/**
 * The supplier-side counterpart of GeneratorProviders, with one supplier per generation stage.
 */
public interface ProviderSuppliers {

	Supplier<BlockChunk> getBiomeSupplier();

	Supplier<List<Room>> getDecorationSupplier();

	Supplier<List<TileBounds>> getEntitySupplier();

	Supplier<List<TileSnapshot>> getRoomSupplier();

	StructureSupplier getStructureSupplier();

	;
}
