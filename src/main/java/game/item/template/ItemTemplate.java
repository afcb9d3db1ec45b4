/*
 * Holds one immutable item definition built from parsed values and exposes it through the Item
 * interface. The constructor gives a random UUID to a null or empty id. It stores the copy()
 * results of both stat registries and freezes the two maps. It also builds a tag list that stays
 * sorted case-insensitively with no duplicates, and hasTag and hasAnyTag depend on that order for
 * binary search. Equality and hash codes use only the guid, so any Item whose guid matches
 * compares equal.
 */
package game.item.template;

import app.animation.model.AnimationClip;
import app.item.AttackPattern;
import app.item.Item;
import app.item.ItemLocation;
import app.item.ItemType;
import app.item.Priority;
import app.item.Rarity;
import app.item.TriggerType;
import app.metrics.aggregate.GameDataRegistry;
import app.util2.ThreatLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ItemTemplate implements Item {

	private final String id;
	private final String name;
	private final boolean consumable;
	private final boolean stackable;
	private final GameDataRegistry stats;
	private final GameDataRegistry baseStats;
	private final float levelScale;
	private final ItemType type;
	private final AttackPattern attackPattern;
	private final Rarity rarity;
	private final List<String> tags;
	private final Map<ItemLocation, AnimationClip> statTypes;
	private final Map<TriggerType, String> triggerScripts;
	private final String flavorText;

	private final String category;
	private final String modelName;
	private final String description;
	private final String subtype;

	private final String sound;
	private final boolean equippable;
	private final boolean enabled;
	private final boolean tradeable;

	public ItemTemplate(String id, String name, ItemType type, Rarity rarity, Priority levelData,
			AttackPattern attackPattern, GameDataRegistry stats, GameDataRegistry baseStats,
			Map<ItemLocation, AnimationClip> statTypes, Map<TriggerType, String> triggerScripts,
			String description, String flavorText, String audioId, boolean isEquippable, String category,
			float levelScale, List<String> tags, boolean isConsumable, boolean isStackable,
			ThreatLevel monster, ThreatLevel ally, ThreatLevel ai,
			boolean isEnabled, boolean isTradeable,
			String subtype, String modelName) {
		// A fresh random id on each construction means two templates built without an id never
		// compare equal.
		this.id = (id==null||id.isEmpty())?UUID.randomUUID().toString():id;
		this.consumable = isConsumable;
		this.stackable = isStackable;
		this.levelScale = levelScale;

		this.name = name;
		this.type = type;
		this.rarity = rarity;
		this.attackPattern = attackPattern;
		// stats and baseStats must not be null. The template keeps the result of copy(),
		// not the caller's object.
		this.stats = stats.copy();
		this.baseStats = baseStats.copy();

		// The map is copied and then wrapped, so neither the caller's map nor the getter can
		// change it. A null statTypes or triggerScripts map throws here.
		Map<ItemLocation, AnimationClip> buffer = new HashMap<>(statTypes);
		buffer = Collections.unmodifiableMap(buffer);
		this.statTypes = buffer;

		Map<TriggerType, String> buffer2 = new HashMap<>(triggerScripts);
		buffer2 = Collections.unmodifiableMap(buffer2);
		this.triggerScripts = buffer2;

		this.sound = audioId;
		this.flavorText = flavorText;
		this.description = description;
		this.equippable = isEquippable;
		this.enabled = isEnabled;
		this.tradeable = isTradeable;

		this.subtype = subtype;
		this.modelName = modelName;
		this.category = category;

		// keep tags sorted case-insensitively and without duplicates
		List<String> tempTags = new ArrayList<>();
		// A null tag list leaves the template with an empty tag list.
		if (null!=tags) {
			for (String tag : tags) {
				// Searches the list built so far. A non-negative result is a case-insensitive
				// duplicate, so "Fire" after "fire" is dropped.
				int x = Collections.binarySearch(tempTags, tag, String.CASE_INSENSITIVE_ORDER);
				if (x>=0) {
					continue;
				}
				// A miss returns -(insertion point) - 1, and adding one then negating recovers the
				// insertion point. For "b" in ["a","c"], -2 becomes -1 and then 1, so "b" lands
				// between them.
				x++;
				x = x * -1;
				tempTags.add(x, tag);
			}
		}
		// Being unmodifiable, the list cannot be reordered by callers, which would break the
		// binary searches in hasTag.
		this.tags = Collections.unmodifiableList(tempTags);

	}


	@Override
	public String getGuid() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isStackable() {
		return this.stackable;
	}

	@Override
	public String getTriggerScript(TriggerType hookType) {
		// Gives null when no script is mapped for the hook.
		return this.triggerScripts.get(hookType);
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	/**
	 * Matches any Item implementation on guid alone, so it agrees with hashCode, which also uses
	 * only the guid.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		}
		if (!(obj instanceof Item)) {
			return false;
		}
		if (this==obj) {
			return true;
		}
		return ((Item)obj).getGuid().equals(this.getGuid());
	}

	@Override
	public GameDataRegistry getStats() {
		return this.stats;
	}

	@Override
	public Rarity getRarity() {
		return this.rarity;
	}

	@Override
	public boolean isConsumable() {
		return this.consumable;
	}

	@Override
	public int hashCode() {
		return getGuid().hashCode();
	}



	@Override
	public List<String> getTagNames() {
		return this.tags;
	}

	@Override
	public String getIcon() {
		return this.sound;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public boolean isTradeable() {
		return this.tradeable;
	}

	/**
	 * The binary search is valid only because the constructor sorted tags with the same
	 * comparator, so "FIRE" finds a stored "fire".
	 */
	@Override
	public boolean hasTag(String tag) {
		int x = Collections.binarySearch(tags, tag, String.CASE_INSENSITIVE_ORDER);
		return (x>=0);
	}

	@Override
	public String getModelName() {
		return this.modelName;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public String getSubtype() {
		return this.subtype;
	}

	@Override
	public ItemType getGroup() {
		return this.type;
	}

	@Override
	public Map<TriggerType, String> getTriggerScripts() {
		return this.triggerScripts;
	}

	/**
	 * A null or empty list gives false. The loop stops at the first tag found.
	 */
	@Override
	public boolean hasAnyTag(List<String> tags) {
		if (tags==null) {
			return false;
		}
		int x;
		int size = tags.size();
		for (x=0; x<size; x++) {
			if (hasTag(tags.get(x))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Produces "[" + the type's name + "] " + name.
	 */
	@Override
	public String toString() {
		return "["+type.getName()+"] "+name;
	}

	@Override
	public Map<ItemLocation, AnimationClip> getStatTypes() {
		return this.statTypes;
	}

	@Override
	public AttackPattern getAttackPattern() {
		return this.attackPattern;
	}

	/**
	 * Gives null for a location with no entry.
	 */
	@Override
	public AnimationClip getStatType(ItemLocation location) {
		return this.statTypes.get(location);
	}

	@Override
	public GameDataRegistry getBaseStats() {
		return this.baseStats;
	}

	@Override
	public String getFlavorText() {
		return this.flavorText;
	}

	@Override
	public boolean isUnique() {
		return this.equippable;
	}

	@Override
	public float getLevelScale() {
		return levelScale;
	}

	@Override
	public boolean isEquippable() {
		return this.equippable;
	}

	@Override
	public String getSoundIdForUse() {
		return this.sound;
	}

	@Override
	public String getSoundIdForChannel() {
		return this.sound;
	}

	/**
	 * The template holds no job restriction, so every job may use it.
	 */
	@Override
	public boolean isUsableByJob(String jobId) {
		return true;
	}

}
