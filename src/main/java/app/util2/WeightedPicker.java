/*
 * Picks items at random in proportion to their weights, which are summed once when the list is
 * copied at construction; a null list gives an empty picker.
 */
package app.util2;

import app.state.WorldRandom;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeightedPicker<T>
{
	private final float totalWeight;
	private final List<Weighted<T>> items;

	public WeightedPicker(List<? extends Weighted<T>> items)
	{
		float weight = 0f;
		List<Weighted<T>> list = new ArrayList<>();

		if(items != null) {
			for(Weighted<T> w : items) {
				weight += w.getWeight();
				list.add(w);
			}
		}
		totalWeight = weight;
		this.items = Collections.unmodifiableList(list);
	}

	public T pick(WorldRandom random)
	{
		if(items.isEmpty())
			return null;

		// A single item is returned without drawing a number, so the random stream is not
		// advanced.
		if(items.size() == 1)
			return items.get(0).getItem();

		// With weights 1 and 3 the total is 4; a draw of 2.5 exceeds 1, leaves 1.5, and picks the
		// second item.
		float rando = random.getMapRandom().nextFloat() * totalWeight;

		for(Weighted<T> w : items) {
			if(rando <= w.getWeight()) {
				return w.getItem();
			}
			rando -= w.getWeight();
		}

		Log2.warnWith("Fell through getItem, returning first...", this);
		return items.get(0).getItem();
	}

	public static interface Weighted<T>
	{
		public float getWeight();

		public T getItem();
	}
}
