/*
 * Maps each chunk grid point to a TreeMap of its tiles sorted by tileOrder; put copies the given
 * tiles into a new sorted map that replaces any earlier one.
 */
package app.util2;

import app.geometry.GridPoint;
import app.geometry.Tile;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TileMultiMap<T>
{
	private final Map<GridPoint, TreeMap<Tile, T>> chunks = new HashMap<>();
	
	/**
	 * Higher Y sorts first, then lower X: (x 0, y 5) precedes (x 9, y 3), and (x 1, y 3) precedes
	 * (x 4, y 3).
	 */
	public final static Comparator<Tile> tileOrder = new Comparator<Tile>()
	{
		@Override
		public int compare(Tile o1, Tile o2)
		{
			//Order definition: Sort by Y, then X
			if(o1.getY() > o2.getY())
				return -1; //O1 is first
			if(o1.getY() < o2.getY())
				return 1; //O2 is first
			if(o1.getX() < o2.getX())
				return -1; //O1 is first
			if(o1.getX() > o2.getX())
				return 1; //O2 is first
			return 0; //They are the same tile
		}
	};

	public void clear()
	{
		for(GridPoint xyz : chunks.keySet())
			xyz.recycle();
		chunks.clear();
	}

	public TreeMap<Tile, T> get(GridPoint loc)
	{
		return chunks.get(loc);
	}

	public int size()
	{
		return chunks.size();
	}

	public boolean contains(GridPoint xyz)
	{
		return chunks.containsKey(xyz);
	}

	public Map<Tile, T> remove(GridPoint chunk)
	{
		return chunks.remove(chunk);
	}

	public void put(GridPoint chunk, Map<Tile, T> tiles)
	{
		TreeMap<Tile, T> list = new TreeMap<>(tileOrder);
		list.putAll(tiles);
		
		// A new key is stored as a copy and an existing key is kept, so the caller's point may be
		// reused after put.
		if(chunks.containsKey(chunk))
			chunks.put(chunk, list);
		else
			chunks.put(chunk.copy(), list);
	}
}
