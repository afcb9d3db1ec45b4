/*
 * Lists the three ways a pattern can be placed in a room. Each carries a display label that
 * toString returns and fromLabel maps back to the constant.
 */
package app.tileset;

public enum PlacementMode {
   RANDOM("Place Once Randomly"),
   CENTERED("Place Once Centered"),
   REPEATED_FILL("Place Repeatedly Filling Room");

   private final String label;

   private PlacementMode(String val) { this.label = val; }

   /**
    * Exact, case-sensitive label match; returns null on no match, which the TilePattern
    * constructor replaces with RANDOM.
    */
   public static PlacementMode fromLabel(String val) {
      PlacementMode[] arr = values();

      for (int i = 0; i < arr.length; ++i) {
         PlacementMode ph = arr[i];
         if (ph.getLabel().equals(val)) {
            return ph;
         }
      }

      return null;
   }

   public String getLabel() { return this.label; }

   public String toString() { return this.label; }
}
