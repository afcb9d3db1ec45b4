package loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Complete loot list, all nesting from whole tree has been rolled up. Food and drink weights are normalized within their own lists.
 */
public class ResolvedLoot {
	private final List<LootEntry> items;
	private final List<LootEntry> food;
	private final List<LootEntry> drinks;
	
	/**
	 * Each list is copied and then wrapped. Later changes to the caller's lists do not show here,
	 * and the getters return read-only lists.
	 */
	public ResolvedLoot(List<LootEntry> items, List<LootEntry> food, List<LootEntry> drinks) {
		this.items = Collections.unmodifiableList(new ArrayList<LootEntry>(items));
		this.food = Collections.unmodifiableList(new ArrayList<LootEntry>(food));
		this.drinks = Collections.unmodifiableList(new ArrayList<LootEntry>(drinks));
	}
	
	public List<LootEntry> getItems() {
		return items;
	}
	
	public List<LootEntry> getDrinks() {
		return drinks;
	}
	
	public List<LootEntry> getFood() {
		return food;
	}
}
