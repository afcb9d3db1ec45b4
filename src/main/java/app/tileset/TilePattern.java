/*
 * Holds a fixed map from (x, y) offsets to tile definitions, together with a placement mode, a
 * fill policy and the bounding box of the offsets. The constructor copies each offset key and
 * tracks the minimum and maximum coordinates. getTileAt looks up a cell with a temporary key, and
 * getWidth and getHeight report the box size.
 */
package app.tileset;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TilePattern {
   private final String id;
   private final String name;
   private final PlacementMode fillMode;
   private final PatternPolicy partPolicy;
   private final Map tilesByOffset;
   private final long minX;
   private final long minY;
   private final long maxX;
   private final long maxY;

   public TilePattern(String id, String name, boolean housePattern, PlacementMode fillMode, PatternPolicy partPolicy, Map tilesByOffset) {
      this.id = id == null ? UUID.randomUUID().toString() : id;
      // A null or empty name becomes the placeholder text.
      this.name = name != null && !name.isEmpty() ? name : "Missing Name";
      this.fillMode = fillMode == null ? PlacementMode.RANDOM : fillMode;
      this.partPolicy = partPolicy == null ? PatternPolicy.ONLY_FULL_PATTERN : partPolicy;
      Map map = new HashMap();
      // The bounds are kept as long values, so subtracting them cannot overflow int before the
      // final cast.
      long minx = Integer.MAX_VALUE;
      long miny = Integer.MAX_VALUE;
      long maxx = Integer.MIN_VALUE;
      long maxy = Integer.MIN_VALUE;

      for (Object tx : tilesByOffset.entrySet()) {
         // Stores a copy of each key rather than the caller's Tile object.
         map.put(((app.geometry.Tile) ((Map.Entry) tx).getKey()).copy(), ((Map.Entry) tx).getValue());
         long x = ((app.geometry.Tile) ((Map.Entry) tx).getKey()).getX();
         long y = ((app.geometry.Tile) ((Map.Entry) tx).getKey()).getY();
         if (x < minx) {
            minx = x;
         }

         if (y < miny) {
            miny = y;
         }

         if (x > maxx) {
            maxx = x;
         }

         if (y > maxy) {
            maxy = y;
         }
      }

      this.tilesByOffset = Collections.unmodifiableMap(map);
      this.minX = minx;
      this.minY = miny;
      this.maxX = maxx;
      this.maxY = maxy;
   }

   public String getId() { return this.id; }

   /**
    * The span is inclusive: y offsets from -1 to 2 give a height of 4.
    */
   public int getHeight() { return (int) (this.maxY - this.minY) + 1; }

   public PlacementMode getFillMode() { return this.fillMode; }

   public String getName() { return this.name; }

   public PatternPolicy getPlacementPolicy() { return this.partPolicy; }

   public TileDefinition getTileAt(int x, int y) {
      // The key is a new object, so the lookup relies on Tile comparing by coordinates. Offsets
      // are raw, not relative to minX or minY, and a missing cell returns null.
      app.geometry.Tile tc = app.geometry.Tile.of(x, y);
      TileDefinition tcd = (TileDefinition) this.tilesByOffset.get(tc);
      // The temporary key is released only after get has used it.
      tc.release();
      return tcd;
   }

   /**
    * The span is inclusive: x offsets from 0 to 0 give a width of 1.
    */
   public int getWidth() { return (int) (this.maxX - this.minX) + 1; }

   public String toString() { return this.name; }
}
