/*
 * Key strings for a modifier record: the shared name and category from BaseKey, plus a base value
 * and a minimum and maximum for both modifier and multiplier.
 */
package app.stat.key;

public enum ModifierKey {
   NAME(BaseKey.NAME.getKey()),
   CATEGORY(BaseKey.CATEGORY.getKey()),
   BASE_VALUE("base_value"),
   MODIFIER_MINIMUM("modifier_minimum"),
   MODIFIER_MAXIMUM("modifier_maximum"),
   MULTIPLIER_MINIMUM("multiplier_minimum"),
   MULTIPLIER_MAXIMUM("multiplier_maximum");

   private final String key;

   ModifierKey(String key) {
      this.key = key;
   }

   public String getKey() {
      return key;
   }
}
