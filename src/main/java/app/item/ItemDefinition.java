/*
 * Builds an immutable item description from an ItemRecord, resolving clip paths through an
 * AnimationLibrary and turning the record's key/value lists into enum-keyed maps and a tag set.
 * Entries with an unknown location key, trigger name or tag name are dropped silently, as are
 * clips the library cannot resolve. The collections are filled first and then wrapped as
 * unmodifiable views, which the getters hand out directly.
 */
package app.item;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.config.proto.SettingsProto.ItemRecord;
import app.config.proto.SettingsProto.KeyValuePair;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents information about an item.
 */
public class ItemDefinition {

	private final Map<ItemLocation, AnimationClip> statTypes;
	private final AnimationClip icon;

	private final String description;
	private final String guid;
	private final String name;
	private final String category;
	private final boolean stackable;

	private final Map<TriggerType, String> triggerScripts;

	private final Set<ItemType> tags;

	public ItemDefinition(AnimationLibrary library, ItemRecord raw) {
		// The record's generic fields carry item data: subtitle is the guid, title the name,
		// summary the category, url the icon clip and featured the stackable flag.
		guid = raw.getSubtitle();
		name = raw.getTitle();
		category = raw.getSummary();
		// Unlike the per-location clips, the icon is not null-checked, so it is null when the
		// library cannot resolve the url.
		icon = library.getClip(raw.getUrl());
		stackable = raw.getFeatured();

		description = raw.getFooter();

		Map<ItemLocation, AnimationClip> tempLocs = new HashMap<>();
		for (int i = 0; i < raw.getItemCount(); i++) {
			KeyValuePair rawAsset = raw.getItem(i);
			ItemLocation loc = ItemLocation.findLocation(rawAsset.getKey());
			if (loc != null) {
				AnimationClip clip = library.getClip(rawAsset.getValue());
				if (clip != null) {
					// If a location key repeats, the later entry overwrites the earlier one;
					// trigger links behave the same way, and repeated tags collapse in the set.
					tempLocs.put(loc, clip);
				}
			}
		}

		Map<TriggerType, String> tempTriggers = new HashMap<>();
		for (int i = 0; i < raw.getLinkCount(); i++) {
			KeyValuePair rawLink = raw.getLink(i);
			TriggerType trigger = TriggerType.fromScriptName(rawLink.getKey());
			if (trigger != null) {
				tempTriggers.put(trigger, rawLink.getValue());
			}
		}

		Set<ItemType> tempTags = new HashSet<>();
		for (int i = 0; i < raw.getTagCount(); i++) {
			ItemType type = ItemType.fromName(raw.getTag(i));
			if (type != null) {
				tempTags.add(type);
			}
		}

		triggerScripts = Collections.unmodifiableMap(tempTriggers);
		statTypes = Collections.unmodifiableMap(tempLocs);
		tags = Collections.unmodifiableSet(tempTags);
	}

	public Set<ItemType> getTags() {
		return tags;
	}

	public AnimationClip getStatType(ItemLocation location) {
		// Returns null for any location that had no resolvable clip in the record.
		return statTypes.get(location);
	}

	public String getDescription() {
		return description;
	}

	public AnimationClip getIcon() {
		return icon;
	}

	public String getCategory() {
		return category;
	}

	public String getGuid() {
		return guid;
	}

	public String getTriggerScript(TriggerType type) {
		return triggerScripts.get(type);
	}

	public boolean hasTag(ItemType type) {
		return tags.contains(type);
	}

	public boolean isStackable() {
		return stackable;
	}

	@Override
	public String toString() {
		return name;
	}
}
