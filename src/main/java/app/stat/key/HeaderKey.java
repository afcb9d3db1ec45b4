/*
 * Exposes only the shared name and category keys, taken from BaseKey so their strings cannot drift
 * apart.
 */
package app.stat.key;

public enum HeaderKey {
   NAME(BaseKey.NAME.getKey()),
   CATEGORY(BaseKey.CATEGORY.getKey());

   private final String key;

   HeaderKey(String key) {
      this.key = key;
   }

   public String getKey() {
      return key;
   }
}
