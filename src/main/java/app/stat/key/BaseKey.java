/*
 * Supplies the name and category key strings that the other key enums reuse.
 */
package app.stat.key;

public enum BaseKey {
   NAME("name"),
   CATEGORY("category");

   private final String key;

   BaseKey(String key) {
      this.key = key;
   }

   public String getKey() {
      return key;
   }
}
