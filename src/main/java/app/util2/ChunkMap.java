package app.util2;

import app.geometry.GridPoint;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A wrapper class that stores GridPoints efficiently. */
public class ChunkMap<T>
{
	private final Map<GridPoint, T> values;
	/**
	 * Kept sorted by GridPoint.COMPARATOR. Each key in values is the same object as its list
	 * entry.
	 */
	private final ArrayList<GridPoint> chunks; //There is no value of the ChunkMap that doesn't have a backing in chunks.
	private final List<GridPoint> chunksView;

	public ChunkMap()
	{
		values = new HashMap<>();
		chunks = new ArrayList<>();
		chunksView = Collections.unmodifiableList(chunks);
	}

	public void clear()
	{
		int size = chunks.size();
		for(int i=0; i<size; i++) {
			// The stored copies belong to this map, so clear recycles them.
			chunks.get(i).recycle();
		}
		chunks.clear();
		values.clear();
	}

	public T get(GridPoint chunk)
	{
		return values.get(chunk);
	}

	public T put(GridPoint t, T value)
	{
		// Fast path
		if(values.containsKey(t)) {
			// HashMap keeps the key it already holds, so no copy is made.
			return values.put(t, value);
		}

		// Ensure lists are not out of sync
		int index = Collections.binarySearch(chunks, t, GridPoint.COMPARATOR);
		if (index >= 0)
		{
			// Builds a throwable so the error log carries the caller's stack.
			Throwable cause = new Throwable();
			cause.fillInStackTrace();
			Log2.errorWithCause("Xyz Map and List are out of sync. Found chunk in list that isn't in map", this, cause);
			return values.put(chunks.get(index), value);
		}

		// Insert into list for the first time
		index++;
		GridPoint copy = t.copy();
		chunks.add(-index, copy);
		return values.put(copy, value);
	}


}
