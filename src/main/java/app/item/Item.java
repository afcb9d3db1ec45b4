/*
 * Defines the read-only view of an item: its name and text fields, stat registries, flags, tags,
 * trigger scripts keyed by TriggerType and animation clips keyed by ItemLocation. It also supplies
 * a shared comparator that orders items by group name and then by item name.
 */
package app.item;

import app.animation.model.AnimationClip;
import app.metrics.aggregate.GameDataRegistry;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Exposes read-access to item properties.
 */
public interface Item {

	/**
	 * Sorts alphabetically by type, then by name.
	 */
	Comparator<Item> NAME_ORDER = new Comparator<Item>() {
		@Override
		public int compare(Item a, Item b) {
			// Group names are compared first, ignoring case, and the item names are consulted only
			// on a tie, so a group named "Armor" sorts before "weapon" whatever the items are
			// called.
			int typeCompare = a.getGroup().getName().compareToIgnoreCase(b.getGroup().getName());
			if (typeCompare == 0) {
				return a.getName().compareToIgnoreCase(b.getName());
			} else {
				return typeCompare;
			}
		}
	};

	String getName();

	String getGuid();

	String getTriggerScript(TriggerType type);

	String getDescription();

	String getFlavorText();

	float getLevelScale();

	GameDataRegistry getStats();

	GameDataRegistry getBaseStats();

	String getIcon();

	boolean isTradeable();

	boolean isUnique();

	boolean isUsableByJob(String jobId);

	boolean isEquippable();

	String getSoundIdForChannel();

	AnimationClip getStatType(ItemLocation location);

	List<String> getTagNames();

	String getCategory();

	Rarity getRarity();

	boolean isConsumable();

	boolean hasAnyTag(List<String> tags);

	ItemType getGroup();

	AttackPattern getAttackPattern();

	boolean isStackable();

	String getSoundIdForUse();

	Map<TriggerType, String> getTriggerScripts();

	Map<ItemLocation, AnimationClip> getStatTypes();

	boolean hasTag(String tag);

	String getModelName();

	boolean isEnabled();

	String getSubtype();

}
