/*
 * Pairs a personal key and category with a string value that may be null, and bases equality and
 * hashing on all three.
 */
package app.stat.personal;

import app.stat.base.StatId;

public class PersonalStat extends StatId {

   private final String value;

   public PersonalStat(PersonalKey key, String value) {
      super(key.getKey(), key.getCategory());
      this.value = value;
   }

   public PersonalStat(String key, String category, String value) {
      super(key, category);
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   public boolean equals(Object obj) {
      boolean isEqual = false;
      if (obj == null) {
         return false;
      }

      if (!(obj instanceof PersonalStat)) {
         return false;
      }

      if (this == obj) {
         return true;
      }

      PersonalStat that = (PersonalStat) obj;
      // Two null values count as equal; a null value on only one side makes the stats unequal.
      if (getKey().equals(that.getKey()) && getCategory().equals(that.getCategory()) && ((getValue() == null) ? that.getValue() == null : getValue().equals(that.getValue()))) {
         isEqual = true;
      }
      return isEqual;
   }

   public int hashCode() {
      // A null value adds 0, matching equals, which treats two nulls as equal.
      int hash = super.getKey().hashCode() + super.getCategory().hashCode() + ((getValue() == null) ? 0 : getValue().hashCode());
      return hash;
   }

   public String toString() {
      // A null value prints as "null", giving "character_name : null".
      return getKey() + " : " + getValue();
   }
}
