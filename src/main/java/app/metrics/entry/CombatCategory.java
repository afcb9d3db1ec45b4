/*
 * Names the groups a CombatStat belongs to. Each constant's name string is what getName and
 * toString return and what ScaledStat records as its category.
 */
package app.metrics.entry;

import app.stat.base.StatId;

public enum CombatCategory {
   MELEE_DAMAGES("MeleeDamage"),
   MECHANICS("Mechanics"),
   RANGED_DAMAGES("RangedDamage"),
   MAGIC_DAMAGES("MagicDamage"),
   RESISTS("Resists");

   private final String name;

   CombatCategory(String name) {
      this.name = name;
   }

   public static String defaultCategory() {
      return StatId.defaultCategory();
   }

   public String getName() {
      return name;
   }

   public String toString() {
      return name;
   }
}
