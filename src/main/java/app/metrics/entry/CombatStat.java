/*
 * Lists the combat stats, each with a case-insensitive key, a display label, a CombatCategory and
 * a menu graphic, and lets callers look one up by key through fromKey. ScaledStat takes a
 * constant's key and category name as its identity, so these key strings are what ScaledStat
 * equality compares.
 */
package app.metrics.entry;

import app.hud.config.MenuGraphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CombatStat {
   /**
    * Keys must stay distinct ignoring case, because fromKey returns the first match in declaration
    * order and a later duplicate could never be found.
    */
   NORMAL_MELEE_DAMAGE("normal_melee_damage", "Melee Damage", CombatCategory.MELEE_DAMAGES, MenuGraphic.STAT_MELEE_DAMAGE, true),
   NORMAL_RANGED_DEALING("normal_ranged_dealing", "Range Damage", CombatCategory.RANGED_DAMAGES, MenuGraphic.STAT_RANGED_DAMAGE, true),
   NORMAL_MAGIC_DEALING("normal_magic_dealing", "Magic Damage", CombatCategory.MAGIC_DAMAGES, MenuGraphic.STAT_MAGIC_DAMAGE, true),
   NORMAL_DAMAGE_RESIST("normal_damage_resists", "Damage Resist", CombatCategory.RESISTS, MenuGraphic.STAT_NORMAL_DAMAGE_RESIST, true),
   BLOCK_CHANCE("block_chance", "Block Chance", CombatCategory.RESISTS, MenuGraphic.STAT_BLOCK_CHANCE, true),
   CRIT_CHANCE("crit_chance", "Crit Chance", CombatCategory.MECHANICS, MenuGraphic.STAT_CRIT_CHANCE, true),
   MELEE_ATTACK_TURN_COST("melee_attack_turn_cost", "Melee Turn Cost", CombatCategory.MECHANICS, MenuGraphic.STAT_MELEE_ATTACK_TURN_COST, false),
   RANGED_ATTACK_TURN_COST("ranged_attack_turn_cost", "Ranged Turn Cost", CombatCategory.MECHANICS, MenuGraphic.STAT_RANGED_ATTACK_TURN_COST, false),
   MOVE_TURN_COST("move_turn_cost", "Move Turn Cost", CombatCategory.MECHANICS, MenuGraphic.STAT_MOVE_TURN_COST, false);

   private final String key;
   private final String displayName;
   private final CombatCategory category;

   private final MenuGraphic stat;

   CombatStat(String key, String displayName, CombatCategory category, MenuGraphic stat, boolean percent) {
      this.key = key;
      this.displayName = displayName;
      this.category = category;
      this.stat = stat;
   }

   /**
    * Linear, case-insensitive scan in declaration order: "CRIT_CHANCE" matches crit_chance and
    * returns CRIT_CHANCE. No match, or a null key, returns null.
    */
   public static CombatStat fromKey(String key) {
      for (CombatStat stat : CombatStat.values()) {
         if (stat.getKey().equalsIgnoreCase(key)) {
            return stat;
         }
      }
      return null;
   }

   static {
      Map<CombatCategory, List<CombatStat>> toBuild = new HashMap<>();

      for (CombatStat stat : CombatStat.values()) {
         List<CombatStat> list = toBuild.get(stat.getCategory());
         if (list == null) {
            list = new ArrayList<>();
            toBuild.put(stat.getCategory(), list);
         }
         list.add(stat);
      }

      for (Map.Entry<CombatCategory, List<CombatStat>> entry : toBuild.entrySet()) {
         entry.setValue(Collections.unmodifiableList(entry.getValue()));
      }

      Collections.unmodifiableMap(toBuild);
   }

   public CombatCategory getCategory() {
      return category;
   }

   /**
    * Returns the CombatCategory name, for example "Resists" for BLOCK_CHANCE, which ScaledStat
    * stores as its category string.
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

   /**
    * Every constant here passes a non-null graphic, so this never returns null for a CombatStat.
    */
   public MenuGraphic getStat() {
      return stat;
   }
}
