/*
 * Groups the populators for chunks, structures, rooms, connections, line segments and regions,
 * with begin and commit transaction methods whose meaning implementations define.
 */
package app.world.populate;

import world.BlockChunk;
import world.dungeon.Room;
import app.graph.geometry.Line;
import app.map.tilecache.TileBounds;

import java.util.List;

public interface GeneratorProviders {

	void beginTransaction();

	Populator<BlockChunk> getChunkPopulator();

	StructurePopulator getStructurePopulator();

	Populator<List<Room>> getRoomPopulator();

	Populator<List<TileBounds>> getConnectionPopulator();

	Populator<List<Line>> getSegmentPopulator();

	ListPopulator getRegionPopulator();

	void commitTransaction();

	;
}
