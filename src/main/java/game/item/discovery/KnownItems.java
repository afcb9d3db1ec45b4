/*
 * Records which items the player has identified. Equipment is tracked per instance id, while
 * potions and scrolls are tracked per definition guid, so identifying one potion reveals every
 * instance of that kind. isItemKnown reads these sets and discover writes them, and both choose
 * the set by the item's group. identifyAll makes every equipment-group item count as known without
 * touching the sets. The getters return the live sets, so a caller that edits them changes this
 * tracker.
 */
package game.item.discovery;

import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.util.log.Log2;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks which equipment instances, potion types and scroll types have been identified.
 */
public class KnownItems {

	/**
	 * The potion and scroll sets hold definition guids; the equipment set holds instance ids.
	 */
	private final Set<String> knownPotions;
	private final Set<String> knownScrolls;
	private final Set<String> knownEquipment;
	/**
	 * When true, equipment-group items count as known in isItemKnown, but discover still records
	 * them.
	 */
	private final boolean identifyAll;

	public KnownItems(boolean identifyAll) {
		this.knownPotions = new HashSet<>();
		this.knownScrolls = new HashSet<>();
		this.knownEquipment = new HashSet<>();
		this.identifyAll = identifyAll;
	}

	public void clear() {
		this.knownPotions.clear();
		this.knownScrolls.clear();
		this.knownEquipment.clear();
	}

	/**
	 * Clearing first makes the result mirror other exactly instead of merging into it; other's
	 * sets are only read.
	 */
	public void copyFrom(KnownItems other) {
		clear();
		knownPotions.addAll(other.knownPotions);
		knownScrolls.addAll(other.knownScrolls);
		knownEquipment.addAll(other.knownEquipment);
	}

	/**
	 * Returns the live set rather than a copy, so additions or removals by the caller affect later
	 * lookups.
	 */
	public Set<String> getEquipment() {
		return knownEquipment;
	}

	public Set<String> getPotions() {
		return knownPotions;
	}

	public Set<String> getScrolls() {
		return knownScrolls;
	}

	/**
	 * Groups that need no identifying give true, and so do unhandled groups, after a warning.
	 * Potions and scrolls are looked up by definition guid, so every instance of one definition
	 * shares a state.
	 */
	public boolean isItemKnown(ItemInstance item) {
		ItemType type = item.getDefinition().getGroup();
		switch(type) {
			case EQUIPMENT_CHEST:
			case EQUIPMENT_FEET:
			case EQUIPMENT_HEAD:
			case MELEE_ONE_HAND:
			case MELEE_TWO_HAND:
			case RANGED_WEAPON:
				if (identifyAll) {
					return true;
				}
				return knownEquipment.contains(item.getInstanceId());

			case POTION:
				return isPotionKnown(item.getDefinition().getGuid());

			case SCROLL:
				return isScrollKnown(item.getDefinition().getGuid());

			case LOOT:
			case BAG:
			case MISC:
			case DRINK:
			case FOOD:
				return true;


			default:
				Log2.warnWith("Unhandled item type "+item.getDefinition().getGroup()+" in isItemKnown(). Returning true", this);
				return true;
		}
	}

	public boolean isPotionKnown(String item) {
		return knownPotions.contains(item);
	}

	public boolean isScrollKnown(String guid) {
		return knownScrolls.contains(guid);
	}

	/**
	 * Returns true only when this call added a new entry. Repeats, groups that are never recorded
	 * and definitions of the wrong group give false.
	 */
	public boolean discover(ItemInstance item) {

		ItemType type = item.getDefinition().getGroup();
		switch(type) {
			case EQUIPMENT_CHEST:
			case EQUIPMENT_FEET:
			case EQUIPMENT_HEAD:
			case MELEE_ONE_HAND:
			case MELEE_TWO_HAND:
			case RANGED_WEAPON:
			// Bags are recorded in the equipment set here, while isItemKnown reports every bag as
			// known without checking that set.
			case BAG:
				Log2.infoWith("Discovering item "+item.getDefinition()+" "+item.getInstanceId(), this);
				return knownEquipment.add(item.getInstanceId());

			case POTION:
				Log2.infoWith("Discovering item "+item.getDefinition()+" "+item.getInstanceId(), this);
				return discoverPotionItem(item);

			case SCROLL:
				Log2.infoWith("Discovering item "+item.getDefinition()+" "+item.getInstanceId(), this);
				return discoverScrollItem(item);

			case LOOT:
			case MISC:
				return false;

			case DRINK:
			case FOOD:
				Log2.warnWith("Not setup to discover food yet", this);
				return false;

			default:
				Log2.warnWith("Unhandled item type "+item.getDefinition().getGroup(), this);
				return false;
		}

	}

	/**
	 * A non-potion definition is logged as an error and gives false, so only POTION guids reach
	 * the set. Discovering guid "p1" twice returns true and then false.
	 */
	public boolean discoverPotion(Item item) {
		if (item.getGroup()!= ItemType.POTION) {
			Log2.errorWith("Attempt to discover non-potion as potion "+item.getGuid(), this);
			return false;
		}
		return knownPotions.add(item.getGuid());
	}

	public boolean discoverPotionItem(ItemInstance item) {
		return discoverPotion(item.getDefinition());
	}

	public boolean discoverScroll(Item item) {
		if (item.getGroup()!= ItemType.SCROLL) {
			Log2.errorWith("Attempt to discover non-scroll as scroll "+item.getGuid(), this);
			return false;
		}
		return knownScrolls.add(item.getGuid());
	}

	public boolean discoverScrollItem(ItemInstance item) {
		return discoverScroll(item.getDefinition());
	}

}
