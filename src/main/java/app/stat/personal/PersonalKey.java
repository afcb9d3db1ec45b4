/*
 * Maps personal stats to a key and a category. CHARACTER_NAME is the only constant, keyed
 * "character_name" in category "Personal".
 */
package app.stat.personal;

public enum PersonalKey {
   CHARACTER_NAME("character_name", "Personal");

   private final String key;
   private final String category;

   PersonalKey(String key, String category) {
      this.key = key;
      this.category = category;
   }

   /**
    * Case-insensitive match, so "Character_Name" still finds CHARACTER_NAME; anything else,
    * including null, returns null.
    */
   public static PersonalKey fromKey(String key) {

      for (PersonalKey personalKey : PersonalKey.values()) {
         if (personalKey.getKey().equalsIgnoreCase(key)) {
            return personalKey;
         }
      }
      return null;
   }

   public String getCategory() {
      return category;
   }

   public String getKey() {
      return key;
   }
}
