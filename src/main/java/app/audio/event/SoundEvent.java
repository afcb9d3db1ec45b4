/*
 * Lists the known sound events as configuration keys whose key is the display label. Only the
 * label is kept; the second constructor argument is read and dropped. fromLabel turns a label back
 * into its constant by scanning a list of all values built once when the enum loads, and every key
 * defaults to the empty string.
 */
package app.audio.event;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Known sound events, each keyed by its display label.
 */
public enum SoundEvent implements ConfigKey {

	/**
	 * Labels should stay unique, since fromLabel returns the first constant whose label matches
	 * exactly; renaming a label makes lookups of the old text return null.
	 */
	WALKING("Walking", "character"),
	WALKING_OUTDOOR("Walking Outdoor", "character"),
	WALKING_WATER("Walking Water", "character"),
	WALKING_METAL("Walking Metal", "character"),
	WALKING_WOOD("Walking Wood", "character"),

	DECORATOR_DISCOVERED("Decorator Discovered", "decorator"),

	MENU_CLICK("Menu Click", "general"),
	CANT_DO_SOMETHING("Cant do Something", "general"),
	GAME_OVER("Game Over", "general"),

	ITEM_DROP("Item Drop", "item"),
	ITEM_LEVEL_UP("Item Level Up", "item"),
	ITEM_STOLEN("Item Stolen", "Item"),
	ITEM_DISCOVERED("Item Discovered", "item"),
	WHITE_ITEM_PICKUP("Common - White Item Pick Up", "item"),
	GREEN_ITEM_PICKUP("Uncommon - Green Item Pick Up", "item"),
	BLUE_ITEM_PICKUP("Rare - Blue Item Pick Up", "item"),
	PURPLE_ITEM_PICKUP("Legendary - Purple Item Pick Up", "item"),
	ORANGE_ITEM_PICKUP("Epic - Orange Item Pick Up", "item"),
	BAG_FULL("Bag Full - Failed pickup", "item"),


	PLAYER_WAITED("Player Waited", "player"),
	HEALTH_FULL("Health Full - Failed pickup", "item"),
	MANA_FULL("Mana Full - Failed pickup", "item"),
	SPECIAL_ATTACK_FULL("Special Attack Full - Failed pickup", "item"),

	PATH_BLOCKED("Path Blocked - Cant walk", "player"),
	LEVEL_UP("Player Level Up", "player"),
	SEARCH("Player Searching", "player"),
	SPRINT("Player Sprinting", "player"),
	PLAYER_HIT_SOMETHING("Player Hit Something", "player"),
	PLAYER_CRIT_SOMETHING("Player CRIT Something", "player"),
	PLAYER_MISSED_SOMETHING("Player Missed Something", "player"),
	PLAYER_BLOCKED_ATTACK("Player Blocked Attack", "player"),
	PLAYER_DODGED_SOMETHING("Player Dodged Something", "player"),
	NPC_HIT_SOMETHING("Enemy Hit Something", "NPC"),
	NPC_DODGED_SOMETHING("Npc Dodged Something", "NPC"),
	NPC_CRIT_SOMETHING("Enemy Crit Something", "NPC"),
	NPC_MISSED_SOMETHING("Enemy Missed Something", "NPC"),
	NPC_BLOCKS_ATTACK("Enemy Blocks Attack", "NPC");



	/**
	 * Caching the values once avoids the fresh array that values() creates on every call, and the
	 * list cannot be altered by callers.
	 */
	private static final List<SoundEvent> EVENTS = Collections
			.unmodifiableList(Arrays.asList(SoundEvent.values()));
	private static final int COUNT = EVENTS.size();

	private final String label;

	/**
	 * The category is not stored and nothing reads it, so its spelling has no effect.
	 */
	SoundEvent(String label, String category) {
		this.label = label;
	}

	/**
	 * Matching is case-sensitive, so "walking" finds nothing while "Walking" finds WALKING. A null
	 * or unknown label returns null rather than throwing, because equals(null) is false.
	 */
	public static SoundEvent fromLabel(String label) {
		for (int i = 0; i < COUNT; i++) {
			SoundEvent event = EVENTS.get(i);
			if (event.getKey().equals(label)) return event;
		}
		return null;
	}

	@Override
	public String getKey() { return label; }
	@Override
	public String getDefault() {
		return "";
	}
}
