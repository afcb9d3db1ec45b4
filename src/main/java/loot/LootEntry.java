/*
 * Immutable weighted pick in a loot list, holding a guid, a quantity, a drop weight, a bonus
 * chance and a uniqueness flag; weight changes produce new instances through withWeight.
 */
package loot;

import java.util.UUID;

/**
 * A single potential entry in a list resolved from the loot database.
 */
public class LootEntry {
	private final String entryId;
	private final String guid;
	private final int quantity;
	private final float weight;
	private final float chance;
	private final boolean unique;
	
	public LootEntry(String id, String guid, int quantity, float weight, float chance, boolean unique) {
		// A null or empty id becomes a random UUID string.
		this.entryId = (id == null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.guid = guid;
		this.quantity = quantity;
		this.weight = weight;
		this.chance = chance;
		this.unique = unique;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public float getChance() {
		return chance;
	}
	
	public String getGuid() {
		return guid;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public boolean isUnique() {
		return unique;
	}
	
	public LootEntry withWeight(float newWeight) {
		// Passing null as id gives the copy a fresh random id.
		return new LootEntry(null, guid, quantity, newWeight, chance, unique);
	}
	
	@Override
	public String toString() {
		// A weight of 0.25 prints as "[25.0 %]" after the id.
		return entryId + " [" + (weight * 100f) + " %]";
	}
}
