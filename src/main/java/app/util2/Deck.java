/*
 * Draws items uniformly at random without replacement: draw moves one item from remaining to
 * drawn, so size stays constant, and reset puts every drawn item back.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Deck<T>
{
	private final List<T> remaining;
	private final List<T> drawn;

	public Deck(List<T> values)
	{
		this.drawn = new ArrayList<>();
		this.remaining = new ArrayList<>(values);
	}

	public int size()
	{
		return remaining.size() + drawn.size();
	}

	public T draw(Random r)
	{
		// A null return means the deck is exhausted until reset is called.
		if(remaining.isEmpty())
			return null;

		int index = r.nextInt(remaining.size());
		T t = remaining.remove(index);
		drawn.add(t);
		return t;
	}

	/**
	 * Returns true if there are no more cards left in the Deck
	 */
	public boolean isEmpty()
	{
		return remaining.isEmpty();
	}

	public void reset()
	{
		remaining.addAll(drawn);
		drawn.clear();
	}
}
