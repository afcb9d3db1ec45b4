/*
 * A Populator whose output is a list of tile snapshots.
 */
package app.world.populate;

import app.map.tilecache.TileSnapshot;

import java.util.List;

public interface ListPopulator extends Populator<List<TileSnapshot>> {

	;
}
