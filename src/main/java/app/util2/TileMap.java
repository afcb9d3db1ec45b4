package app.util2;

import app.geometry.Tile;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A wrapper class that stores Tiles efficiently. Getting all tiles in the map also results in zero garbage. */
public class TileMap<T>
{
	private final Map<Tile, T> values;
	/**
	 * Kept sorted by Tile.ORDER for the binary search in put. Each key in values is the same
	 * object as its list entry.
	 */
	private final ArrayList<Tile> tiles; //There is no value of the TileMap that doesn't have a backing in tiles.
	private final List<Tile> tilesView;

	public TileMap()
	{
		values = new HashMap<>();
		tiles = new ArrayList<>();
		tilesView = Collections.unmodifiableList(tiles);
	}

	public void clear()
	{
		int size = tiles.size();
		for(int i=0; i<size; i++) {
			// The stored copies belong to this map, so clear releases them.
			tiles.get(i).release();
		}
		tiles.clear();
		values.clear();
	}
	
	public T get(Tile tile)
	{
		return values.get(tile);
	}

	/** Returns an unmodifiable view of the tiles. */
	public List<Tile> getTiles()
	{
		return tilesView;
	}
	
	public T put(Tile t, T value)
	{
		// Fast path
		if(values.containsKey(t)) {
			// HashMap keeps the key it already holds, so no new copy is made.
			return values.put(t, value);
		}

		// Ensure lists are not out of sync
		int index = Collections.binarySearch(tiles, t, Tile.ORDER);
		if (index >= 0)
		{
			Log2.errorWith("Map and List are out of sync. Found tile in list that isn't in map", this);
			return values.put(tiles.get(index), value);
		}

		// Insert into list for the first time
		index++;
		// The map stores its own copy, so the caller may reuse or release t.
		Tile copy = t.copy();
		tiles.add(-index, copy);
		return values.put(copy, value);
	}
	

}
