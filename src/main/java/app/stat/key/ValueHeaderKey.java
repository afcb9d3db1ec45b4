/*
 * Key strings for a single-value record: the shared name and category from BaseKey plus one value
 * key.
 */
package app.stat.key;

public enum ValueHeaderKey {
   NAME(BaseKey.NAME.getKey()),
   CATEGORY(BaseKey.CATEGORY.getKey()),
   VALUE("value");

   private final String key;

   ValueHeaderKey(String key) {
      this.key = key;
   }

   public String getKey() {
      return key;
   }
}
