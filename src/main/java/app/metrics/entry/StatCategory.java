/*
 * Names the groups a CharacterStat belongs to. The name strings become category strings in
 * RangedValue and compare case-sensitively there, so VITALS stays lowercase "vitals".
 */
package app.metrics.entry;

import app.stat.base.StatId;

public enum StatCategory  {
   ATTRIBUTES("Attributes"),
   BANK("Bank"),
   EXPERIENCE("Experience"),
   MECHANICS("Mechanics"),
   VITALS("vitals");

   private final String name;

   StatCategory(String name) {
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
