/*
 * Gives StatId a concrete type identified by key and category alone, which StatusEffect uses for
 * its ids. equals and hashCode both use only those two strings, so the two stay consistent.
 */
package app.metrics.filter;

import app.stat.base.StatId;

public class SimpleStatId extends StatId {

   public SimpleStatId(String key, String category) {
      super(key, category);
   }

   public boolean equals(Object obj) {
      boolean isEqual = false;
      if (obj == null) {
         return false;
      }

      if (!(obj instanceof SimpleStatId)) {
         return false;
      }

      if (this == obj) {
         return true;
      }

      SimpleStatId that = (SimpleStatId) obj;
      if (getKey().equals(that.getKey()) && getCategory().equals(that.getCategory())) {
         isEqual = true;
      }
      return isEqual;
   }

   public int hashCode() {
      int hash = super.getKey().hashCode() + super.getCategory().hashCode();
      return hash;
   }
}
