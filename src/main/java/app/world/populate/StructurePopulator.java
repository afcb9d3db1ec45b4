/*
 * A Populator whose output object is a TileState.
 */
package app.world.populate;

import app.map.tilecache.TileState;

public interface StructurePopulator extends Populator<TileState> {

	;
}
