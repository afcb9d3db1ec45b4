/*
 * Key strings for a ranged record: the shared name and category from BaseKey, then current value,
 * current decimal, minimum and maximum.
 */
package app.stat.key;

public enum RangeKey {
   NAME(BaseKey.NAME.getKey()),
   CATEGORY(BaseKey.CATEGORY.getKey()),
   CUR_VALUE("cur_value"),
   CUR_DECIMAL("cur_decimal"),
   MIN_VALUE("min_value"),
   MAX_VALUE("max_value");

   private final String key;

   RangeKey(String key) {
      this.key = key;
   }

   public String getKey() {
      return key;
   }
}
