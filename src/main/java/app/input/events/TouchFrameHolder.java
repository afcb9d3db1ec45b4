/*
 * Single-slot handoff for a selected Tile: set overwrites any pending tile, and take returns it
 * once and then null until the next set.
 */
package app.input.events;

import app.geometry.Tile;
import app.util.Marker;

public class TouchFrameHolder {
	private volatile Tile pending;
	private final Marker lock = new Marker();

	public Tile take() {
		synchronized (lock) {
			Tile result = pending;
			if (result != null) {
				pending = null;
			}
			return result;
		}
	}

	public void set(Tile selectedTile) {
		synchronized (lock) {
			pending = selectedTile;
		}
	}
}
