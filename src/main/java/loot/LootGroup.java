package loot;

import app.item.ItemType;
import app.util.log.Log2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Model of a list or group for loot tables. Entries only contain GUIDs, they don't directly own the items.
 */
public class LootGroup {
	private final String name;
	private final float scale;
	
	private final List<LootGroup> children;
	private final List<LootEntry> items;

	public LootGroup(String id, String name, float scale, List<LootGroup> children, List<LootEntry> items) {
		if (id == null || id.isEmpty()) {
			UUID.randomUUID().toString();
		}
		this.name = name;
		this.scale = scale;
		this.children = Collections.unmodifiableList(new ArrayList<LootGroup>(children));
		this.items = Collections.unmodifiableList(new ArrayList<LootEntry>(items));
	}
	
	/**
	 * Flattens this group and all its children. Weights are multiplied by each group's scale on
	 * the way up, so nested scales compound: an entry of weight 1 under two groups scaled 0.5 ends
	 * at 0.25. Food and drink are normalized again at every level.
	 */
	public ResolvedLoot resolve(boolean removeZeroChance) {
		List<LootEntry> resolved = new ArrayList<LootEntry>();
		List<LootEntry> food = new ArrayList<LootEntry>();
		List<LootEntry> drinks = new ArrayList<LootEntry>();
		
		// Resolve children, then this group's own items
		for (int i = 0, s = children.size(); i < s; i++) {
			ResolvedLoot fromChild = children.get(i).resolve(removeZeroChance);
			
			List<LootEntry> all = fromChild.getItems();
			List<LootEntry> foodChildren = fromChild.getFood();
			List<LootEntry> drinkChildren = fromChild.getDrinks();
			
			// First copy top level items
			for (int ii = 0, ss = all.size(); ii < ss; ii++) {
				LootEntry ref = all.get(ii);
		
				float childWeight = ref.getWeight() * scale;
				// Zero or negative scaled weights are dropped only when removeZeroChance is set.
				// Otherwise they are kept.
				if (removeZeroChance && childWeight <= 0f) {
					continue;
				}
				
				resolved.add(ref.withWeight(childWeight));
			}
			
			// Copy food
			for (int ii = 0, ss = foodChildren.size(); ii < ss; ii++) {
				LootEntry ref = foodChildren.get(ii);
		
				float childWeight = ref.getWeight() * scale;
				if (removeZeroChance && childWeight <= 0f) {
					continue;
				}
				
				food.add(ref.withWeight(childWeight));
			}
			
			// Copy drinks
			for (int ii = 0, ss = drinkChildren.size(); ii < ss; ii++) {
				LootEntry ref = drinkChildren.get(ii);
		
				float childWeight = ref.getWeight() * scale;
				if (removeZeroChance && childWeight <= 0f) {
					continue;
				}
				
				drinks.add(ref.withWeight(childWeight));
			}
		}
		
		// Now, this group's own items
		for (int i = 0, s = items.size(); i < s; i++) {
			LootEntry ref = items.get(i);
			
			float childWeight = ref.getWeight() * scale;
			if (removeZeroChance && childWeight <= 0f) {
				continue;
			}
			
			resolved.add(ref.withWeight(childWeight));
			
			// Food and drink are also collected separately so they can be normalized on their own
			if (ItemType.FOOD.getCode() == ref.getQuantity()) {
				food.add(ref.withWeight(childWeight));
			} else if (ItemType.DRINK.getCode() == ref.getQuantity()) {
				drinks.add(ref.withWeight(childWeight));
			} else if (null == ItemType.fromCode(ref.getQuantity())) {
				Log2.errorWith("*** Unknown item type code: " + ref.getQuantity() + " found on loot list. Need to resave loot lists?", this);
			}
		}
		
		// Normalize the food and drink weights
		List<LootEntry> foodFlat = normalize(food);
		List<LootEntry> drinkFlat = normalize(drinks);
		
		return new ResolvedLoot(resolved, foodFlat, drinkFlat);
	}
	
	/**
	 * Return a copy of the given list with weights normalized across the full set. If the total weight is not positive then we spread equally.
	 */
	private static List<LootEntry> normalize(List<LootEntry> original) {
		List<LootEntry> normalized = new ArrayList<LootEntry>();
		
		float totalWeights = 0f;
		int length = original.size();
		for (LootEntry entry : original) {
			totalWeights += entry.getWeight();
		}
		
		boolean distribute = totalWeights <= 0;
		// An empty list produces an empty result, so 1/0 is never applied. Example: three entries
		// whose weights total 0 each get 1/3.
		float newWeight = distribute ? (1f / (float)length) : 0f;
		
		for (int i = 0; i < length; i++) {
			LootEntry entry = original.get(i);
			
			if (distribute) {
				normalized.add(entry.withWeight(newWeight));
			} else {
				// Example: weights 2 and 6 (total 8) become 0.25 and 0.75.
				float weight = entry.getWeight() / totalWeights;
				normalized.add(entry.withWeight(weight));
			}
		}
		
		return normalized;
	}
	
	@Override
	public String toString() {
		return name + " [" + (scale * 100.0f) + " %]";
	}
}
