package app.world.populate;

import world.BlockChunk;
import world.dungeon.Room;
import app.graph.geometry.Line;
import app.map.tilecache.TileBounds;

import java.util.List;

/**
 * Holds one populator per generation stage. Reset and close are declared for the set as a whole.
 */
public interface GeneratorProviders {

	void reset();

	Populator<BlockChunk> getBiomePopulator();

	StructurePopulator getStructurePopulator();

	Populator<List<Room>> getDecorationPopulator();

	Populator<List<TileBounds>> getEntityPopulator();

	Populator<List<Line>> getItemPopulator();

	ListPopulator getRoomPopulator();

	void close();

	;
}
