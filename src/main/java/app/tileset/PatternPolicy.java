/*
 * Lists the two policies for a pattern that may not fit in full. Each carries a display label that
 * toString returns and fromLabel maps back to the constant.
 */
package app.tileset;

public enum PatternPolicy {
   PARTIAL_PATTERN("Allow Partial Pattern Adds"),
   ONLY_FULL_PATTERN("Only Add When Full Pattern Fits");

   private final String label;

   private PatternPolicy(String val) { this.label = val; }

   /**
    * Exact, case-sensitive label match over all constants; returns null when no label equals val.
    */
   public static PatternPolicy fromLabel(String val) {
      PatternPolicy[] arr = values();

      for (int i = 0; i < arr.length; ++i) {
         PatternPolicy ph = arr[i];
         if (ph.getLabel().equals(val)) {
            return ph;
         }
      }

      return null;
   }

   public String getLabel() { return this.label; }

   public String toString() { return this.label; }
}
