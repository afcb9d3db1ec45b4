/*
 * A Supplier that resolves a TileState for a grid position.
 */
package app.world.populate;

import app.map.tilecache.TileState;

public interface StructureSupplier extends Supplier<TileState> {

	;
}
