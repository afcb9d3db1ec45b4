/*
 * Defines the fixed set of character stats, each with a case-insensitive lookup key, a display
 * label, a StatCategory, an optional menu graphic and a percent flag. fromKey finds a stat by its
 * key. getByCategory reads a per-category index that the static block builds once, after all
 * constants exist. isCapped combines the percent flag with the BANK category. RangedValue takes a
 * constant's key and category name to start a stored value.
 */
package app.metrics.entry;

import app.hud.config.MenuGraphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CharacterStat {
   LIFE("Life", "Health", StatCategory.VITALS, MenuGraphic.STAT_LIFE, true),
   MANA("Mana", "Mana", StatCategory.VITALS, MenuGraphic.STAT_MANA, true),
   XP("Xp", "Xp", StatCategory.EXPERIENCE, null, false),
   LEVEL("Level", "Level", StatCategory.EXPERIENCE, null, false),
   PENDING_LEVEL_UP("pending_level_up", "Pending Level", StatCategory.EXPERIENCE, null, false),
   LEVEL_OFFSET("level_offset", "Level Offset", StatCategory.EXPERIENCE, null, false),
   PERCEPTION("perception", "Perception", StatCategory.ATTRIBUTES, MenuGraphic.STAT_PERCEPTION, false),
   INTELLIGENCE("intelligence", "Intelligence", StatCategory.ATTRIBUTES, MenuGraphic.STAT_INTELLIGENCE, false),
   STRENGTH("strength", "Strength", StatCategory.ATTRIBUTES, MenuGraphic.STAT_STRENGTH, false),
   DEXTERITY("dexterity", "Dexterity", StatCategory.ATTRIBUTES, MenuGraphic.STAT_DEXTERITY, false),
   GOLD("Gold", "Gold", StatCategory.BANK, null, false),
   INVENTORY_SLOTS("inventory_slots", "Bag Slots", StatCategory.MECHANICS, MenuGraphic.STAT_INVENTORY_SLOT, false),
   RANGED_ATTACK_DISTANCE("ranged_attack_tile_distance", "Range", StatCategory.MECHANICS, MenuGraphic.STAT_RANGED_DISTANCE, false),
   THROW_DISTANCE("throw_distance", "Throw Range", StatCategory.MECHANICS, MenuGraphic.STAT_THROW_DISTANCE, false),
   VISION_DISTANCE_TILES("vision_distance_tiles", "Vision", StatCategory.MECHANICS, MenuGraphic.STAT_VISION_DISTANCE, false),
   RETURN_TELEPORT_WORLD_X("return_world_x", "no", StatCategory.MECHANICS, null, false),
   RETURN_TELEPORT_WORLD_Y("return_world_y", "no", StatCategory.MECHANICS, null, false),
   RETURN_TELEPORT_WORLD_Z("return_world_z", "no", StatCategory.MECHANICS, null, false),
   BOSS_TELEPORT_WORLD_X("boss_return_world_x", "no", StatCategory.MECHANICS, null, false),
   BOSS_TELEPORT_WORLD_Y("boss_return_world_y", "no", StatCategory.MECHANICS, null, false),
   BOSS_TELEPORT_WORLD_Z("boss_return_world_z", "no", StatCategory.MECHANICS, null, false),
   SICKNESS("sickness", "Sickness", StatCategory.MECHANICS, null, false),
   RECOVERY_COUNTER("recovery", "Recovery", StatCategory.MECHANICS, null, false),
   EXTRA_GAME_LIFE("extra_game_life", "Extra Lives", StatCategory.BANK, null, false),
   WANDER_MOVE_AFTER("wander_move_after", "WanderMove", StatCategory.MECHANICS, null, false),
   PATROL_MOVE_AFTER("patrol_move_after", "PatrolMove", StatCategory.MECHANICS, null, false),
   SPECIAL_ATTACK_POWER("special_attack_power", "Special Power", StatCategory.MECHANICS, null, true),
   LAST_EFFECT_UPDATE_TIME_MS("last_effect_update_ms", "", StatCategory.MECHANICS, null, false);

   private final String key;
   private final String displayName;

   private final StatCategory category;
   /**
    * Null for stats with no menu graphic, such as XP, LEVEL and the teleport coordinates, so
    * getStat can return null.
    */
   private final MenuGraphic stat;
   private final boolean percent;

   CharacterStat(String key, String displayName, StatCategory category, MenuGraphic stat, boolean percent) {
      this.key = key;
      this.displayName = displayName;
      this.category = category;
      this.stat = stat;
      this.percent = percent;
   }

   /**
    * Scans values() in declaration order and returns the first constant whose key matches ignoring
    * case, so "LIFE" or "life" both give LIFE. An unknown key returns null, and so does a null
    * key, because equalsIgnoreCase(null) is false.
    */
   public static CharacterStat fromKey(String key) {
      for (CharacterStat stat : CharacterStat.values()) {
         if (stat.getKey().equalsIgnoreCase(key)) {
            return stat;
         }
      }
      return null;
   }

   /**
    * Returns the shared unmodifiable list for the category in declaration order: VITALS gives
    * [LIFE, MANA] and BANK gives [GOLD, EXTRA_GAME_LIFE]. A null category returns null from the
    * HashMap lookup.
    */
   public static List<CharacterStat> getByCategory(StatCategory category) {
      return sortedByCategory.get(category);
   }

   /**
    * Only the static block below fills this map. Enum constants are created before any static
    * initialiser runs, so values() is complete there. Every StatCategory constant has at least one
    * stat, so each gets a list.
    */
   private static final Map<StatCategory, List<CharacterStat>> sortedByCategory;
   static {
      Map<StatCategory, List<CharacterStat>> toBuild = new HashMap<>();

      for (CharacterStat stat : CharacterStat.values()) {
         List<CharacterStat> list = toBuild.get(stat.getCategory());
         if (list == null) {
            list = new ArrayList<>();
            toBuild.put(stat.getCategory(), list);
         }
         list.add(stat);
      }

      // Each list is wrapped only after all stats have been added, so callers of getByCategory
      // cannot change the shared lists.
      for (Map.Entry<StatCategory, List<CharacterStat>> entry : toBuild.entrySet()) {
         entry.setValue(Collections.unmodifiableList(entry.getValue()));
      }

      sortedByCategory = Collections.unmodifiableMap(toBuild);
   }

   public StatCategory getCategory() {
      return category;
   }

   /**
    * Returns the category's name string, which RangedValue stores as its category; VITALS gives
    * lowercase "vitals".
    */
   public String getCategoryName() {
      return category.getName();
   }

   public String getKey() {
      return key;
   }

   public String getDisplayName() {
      return displayName;
   }

   public MenuGraphic getStat() {
      return stat;
   }

   public boolean isPercent() {
      return percent;
   }

   /**
    * Stats held to a maximum that a gain may not pass: the percent stats, shown against their
    * maximum, and the banked gold and extra lives.
    */
   public boolean isCapped() {
      // Of the declared constants, this is true for LIFE, MANA and SPECIAL_ATTACK_POWER through
      // the percent flag, and for GOLD and EXTRA_GAME_LIFE through BANK.
      return percent || StatCategory.BANK == category;
   }
}
