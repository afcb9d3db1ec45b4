/*
 * Groups items into sets by mapping each item to the shared HashSet of its group; union merges the
 * smaller set into the larger one.
 */
package app.util2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisjointSet<T>
{
	private final HashMap<T, HashSet<T>> parent;

	public DisjointSet(List<T> items)
	{
		this.parent = new HashMap<>();

		int size = items.size();
		for(int i=0; i<size; i++) {
			T t = items.get(i);
			HashSet<T> singleton = new HashSet<>();
			singleton.add(t);
			this.parent.put(t, singleton);
		}
	}

	public Set<T> getSet(T t)
	{
		return this.parent.get(t);
	}

	/**
	 * a and b must both be among the constructor's items, since their set sizes are read
	 * unchecked; for example, union(1,2) on {1} and {2,3} adds 1 to {2,3}.
	 */
	public void union(T a, T b)
	{
		HashSet<T> aSet = this.parent.get(a);
		HashSet<T> bSet = this.parent.get(b);

		//We always want to add the shorter one into the longer one
		if (aSet.size() <= bSet.size())
		{
			HashSet<T> c = aSet;
			aSet = bSet;
			bSet = c;
		}

		aSet.addAll(bSet);
		for (T t : bSet)
			this.parent.put(t, aSet);
	}

}
