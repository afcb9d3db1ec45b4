/*
 * Resolves a value of type T for a grid position; this is not java.util.function.Supplier.
 */
package app.world.populate;

import app.geometry.GridPoint;

public interface Supplier<T> {
	T resolve(GridPoint position);

	;
}
