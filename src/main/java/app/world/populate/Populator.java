/*
 * Receives a grid position and an output object of type T.
 */
package app.world.populate;

import app.geometry.GridPoint;

public interface Populator<T> {

	void populate(GridPoint position, T output);

	;
}
