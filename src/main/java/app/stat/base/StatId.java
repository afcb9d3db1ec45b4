/*
 * Base for stat identifiers, holding an immutable key and category. defaultCategory supplies
 * "Custom", which CombatCategory and StatCategory also return.
 */
package app.stat.base;

public abstract class StatId {

   private final String key;
   private final String category;


   public StatId(String key, String category) {
      this.key = key;
      this.category = category;
   }

   public static String defaultCategory() {
      return "Custom";
   }

   public String getCategory() {
      return category;
   }

   public String getKey() {
      return key;
   }
}
