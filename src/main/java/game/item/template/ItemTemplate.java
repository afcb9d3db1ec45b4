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

/**
 * Equality and hashCode depend only on the GUID.
 */
public class ItemTemplate implements Item {

	private final String id;
	private final String name;
	private final boolean unique;
	private final boolean stackable;
	private final GameDataRegistry sprite;
	private final GameDataRegistry secondarySprite;
	private final float weight;
	private final ItemType type;
	private final AttackPattern category;
	private final Rarity useRules;
	private final List<String> tags;
	private final Map<ItemLocation, AnimationClip> stats;
	private final Map<TriggerType, String> localizedNames;
	private final String title;

	private final String icon;
	private final String image;
	private final String description;
	private final String subtitle;

	private final String sound;
	private final boolean equippable;
	private final boolean tradeable;
	private final boolean notes;

	public ItemTemplate(String id, String name, ItemType type, Rarity useRules, Priority levelData,
			AttackPattern category, GameDataRegistry sprite, GameDataRegistry secondarySprite,
			Map<ItemLocation, AnimationClip> stats, Map<TriggerType, String> localizationHooks,
			String flavorText, String itemTitle, String audioId, boolean isEquippable, String iconFilename,
			float weight, List<String> tags, boolean isUnique, boolean isStackable,
			ThreatLevel monster, ThreatLevel ally, ThreatLevel ai,
			boolean isTradeable, boolean isNoteable,
			String subtype, String modelName) {
		// A null or empty id gets a random UUID, so two templates built without an id never
		// compare equal.
		this.id = (id==null||id.isEmpty())?UUID.randomUUID().toString():id;
		this.unique = isUnique;
		this.stackable = isStackable;
		this.weight = weight;

		this.name = name;
		this.type = type;
		this.useRules = useRules;
		this.category = category;
		// sprite and secondarySprite must not be null. The template keeps the result of copy(),
		// not the caller's object.
		this.sprite = sprite.copy();
		this.secondarySprite = secondarySprite.copy();

		// The map is copied and then wrapped, so neither the caller's map nor the getter can
		// change it. A null stats or localizationHooks map throws here.
		Map<ItemLocation, AnimationClip> buffer = new HashMap<>(stats);
		buffer = Collections.unmodifiableMap(buffer);
		this.stats = buffer;

		Map<TriggerType, String> buffer2 = new HashMap<>(localizationHooks);
		buffer2 = Collections.unmodifiableMap(buffer2);
		this.localizedNames = buffer2;

		this.sound = audioId;
		this.title = itemTitle;
		this.description = flavorText;
		this.equippable = isEquippable;
		this.tradeable = isTradeable;
		this.notes = isNoteable;

		this.subtitle = subtype;
		this.image = modelName;
		this.icon = iconFilename;

		// keep tags sorted case-insensitively and without duplicates
		List<String> tempTags = new ArrayList<>();
		if (null!=tags) {
			for (String tag : tags) {
				// binarySearch returns -(insertionPoint)-1 when the tag is missing. With ["axe",
				// "Sword"] and "bow" it returns -2; x++ gives -1, and negating gives 1, giving
				// ["axe", "bow", "Sword"].
				int x = Collections.binarySearch(tempTags, tag, String.CASE_INSENSITIVE_ORDER);
				// A tag equal ignoring case is skipped, so the first spelling wins: "Fire" then
				// "fire" keeps "Fire".
				if (x>=0) {
					continue;
				}
				x++;
				x = x * -1;
				tempTags.add(x, tag);
			}
		}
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
		return this.localizedNames.get(hookType);
	}

	@Override
	public String getCategory() {
		return this.icon;
	}

	/**
	 * Any Item with the same GUID compares equal, whatever its class.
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
		return this.sprite;
	}

	@Override
	public Rarity getRarity() {
		return this.useRules;
	}

	@Override
	public boolean isConsumable() {
		return this.unique;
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
		return this.notes;
	}

	@Override
	public boolean hasTag(String tag) {
		// Binary search is valid only because the constructor keeps tags sorted with this same
		// comparator.
		int x = Collections.binarySearch(tags, tag, String.CASE_INSENSITIVE_ORDER);
		return (x>=0);
	}

	@Override
	public String getModelName() {
		return this.image;
	}

	@Override
	public boolean isEnabled() {
		return this.tradeable;
	}

	@Override
	public String getSubtype() {
		return this.subtitle;
	}

	@Override
	public ItemType getGroup() {
		return this.type;
	}

	@Override
	public Map<TriggerType, String> getTriggerScripts() {
		return this.localizedNames;
	}

	@Override
	public boolean hasAllTags(List<String> tags) {
		// A null list answers false.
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

	@Override
	public String toString() {
		// type must not be null, or this throws.
		return "["+type.getName()+"] "+name;
	}

	@Override
	public Map<ItemLocation, AnimationClip> getStatTypes() {
		return this.stats;
	}

	@Override
	public AttackPattern getAttackPattern() {
		return this.category;
	}

	@Override
	public AnimationClip getStatType(ItemLocation location) {
		return this.stats.get(location);
	}

	@Override
	public GameDataRegistry getBaseStats() {
		return this.secondarySprite;
	}

	@Override
	public String getFlavorText() {
		return this.title;
	}

	@Override
	public boolean isUnique() {
		return this.equippable;
	}

	@Override
	public float getLevelScale() {
		return weight;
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
