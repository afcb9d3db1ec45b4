package app.util2;

import app.geometry.GridPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chunk coordinates kept sorted by GridPoint.COMPARATOR, so contains can use a binary search.
 * Callers must not reorder the list returned by getChunks.
 */
public class ChunkList
{
	private final List<GridPoint> chunks;

	public ChunkList()
	{
		this.chunks = new ArrayList<GridPoint>();
	}

	public void clearAll()
	{
		for(int i=0; i<chunks.size(); i++)
			chunks.get(i).recycle();
		this.chunks.clear();
	}

	public List<GridPoint> getChunks()
	{
		return chunks;
	}

	public boolean contains(GridPoint xyz)
	{
		return Collections.binarySearch(chunks, xyz, GridPoint.COMPARATOR) >= 0;
	}

	public void add(GridPoint xyz)
	{
		/* Insert the new item into the already ordered list so that contains only has to do a binary search for a lookup. 
		 */
		int index = Collections.binarySearch(chunks, xyz, GridPoint.COMPARATOR);
		// Duplicates are ignored.
		if (index >= 0)
			return;
		
		// A miss returns -(insertionPoint) - 1, so an index of -3 inserts at 2. The list stores
		// its own copy.
		chunks.add(-(index+1), xyz.copy());
	}

	public void remove(GridPoint xyz)
	{
		int index = Collections.binarySearch(chunks, xyz, GridPoint.COMPARATOR);
		if ( index < 0 )
			return;

		GridPoint old = chunks.remove(index);
		// Recycles the stored copy, not the caller's point.
		old.recycle();
	}

}
