/*
 * Holds one tile set's weighted floor, wall, decoration and pattern choices and picks ids from
 * them at random. The constructor normalizes each list so its weights sum to no more than 1,
 * records the floor, wall and decoration totals, and stores read-only lists. Each pick method
 * scales a uniform draw by the stored total and walks the list, subtracting weights until the draw
 * fits. WeightedChoice is the immutable entry type, and withWeight produces reweighted copies of
 * it.
 */
package app.tileset;

import app.util.log.Log2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class TileSet {
   private final String id;
   private final String name;
   /**
    * Only stored and returned here.
    */
   private final float density;
   /**
    * Sum of the floor weights after normalization, so it is 1 or less apart from float rounding.
    */
   private final float floorWeightTotal;
   private final float wallWeightTotal;
   private final float decorationWeightTotal;
   private final List floors;
   private final List walls;
   private final List decorations;
   private final List patterns;

   public TileSet(String id, String name, List floors, List walls, List tileDecorations, List tilePatterns, float density) {
      // A null or empty id becomes a random UUID.
      this.id = id != null && !id.isEmpty() ? id : UUID.randomUUID().toString();
      this.name = name;
      this.density = density;
      ArrayList list = new ArrayList();
      ArrayList list2 = new ArrayList();
      ArrayList list4 = new ArrayList();
      ArrayList list3 = new ArrayList();
      float f = 0.0F;
      float g = 0.0F;
      float h = 0.0F;
      float i = 0.0F;
      int j;
      int i2;
      List list5;
      if (floors != null) {
         // A null result means no scaling was needed, so the caller's entries are copied
         // unchanged.
         List list7 = normalizeWeights(floors);
         if (list7 == null) {
            list2.addAll(floors);
         } else {
            list2.addAll(list7);
         }

         int i1 = list2.size();

         for (i2 = 0; i2 < i1; ++i2) {
            f += ((WeightedChoice) list2.get(i2)).getWeight();
         }
      }

      // An empty floor list only produces a warning here. pickFloor then reaches get(0) on an
      // empty list, so callers should check hasNoFloors first.
      if (list2.isEmpty()) {
         Log2.warnWith("Attempting to build " + TileSet.class.getSimpleName() + ' ' + name + " with NO floors", this);
      }

      if (walls != null) {
         list5 = normalizeWeights(walls);
         if (list5 == null) {
            list.addAll(walls);
         } else {
            list.addAll(list5);
         }

         j = list.size();

         for (i2 = 0; i2 < j; ++i2) {
            g += ((WeightedChoice) list.get(i2)).getWeight();
         }
      }

      if (list.isEmpty()) {
         Log2.warnWith("Attempting to build " + TileSet.class.getSimpleName() + ' ' + name + " with NO walls", this);
      }

      int k;
      // An empty decoration list gets no warning, because pickDecoration returns null in that
      // case.
      if (tileDecorations != null) {
         list5 = normalizeWeights(tileDecorations);
         if (list5 == null) {
            list4.addAll(tileDecorations);
         } else {
            list4.addAll(list5);
         }

         j = list4.size();

         for (k = 0; k < j; ++k) {
            h += ((WeightedChoice) list4.get(k)).getWeight();
         }
      }

      if (tilePatterns != null) {
         list5 = normalizeWeights(tilePatterns);
         if (list5 == null) {
            list3.addAll(tilePatterns);
         } else {
            list3.addAll(list5);
         }

         j = list3.size();

         for (k = 0; k < j; ++k) {
            i += ((WeightedChoice) list3.get(k)).getWeight();
         }
      }

      this.floorWeightTotal = f;
      this.wallWeightTotal = g;
      this.decorationWeightTotal = h;
      this.floors = Collections.unmodifiableList(list2);
      this.walls = Collections.unmodifiableList(list);
      this.decorations = Collections.unmodifiableList(list4);
      this.patterns = Collections.unmodifiableList(list3);
   }

   // scales the weights down so they sum to 1; returns null when they already sum to 1 or less
   private static List normalizeWeights(List range) {
      int i2 = range.size();
      float f = 0.0F;

      for (int k = 0; k < i2; ++k) {
         f += ((WeightedChoice) range.get(k)).getWeight();
      }

      // Weights 2 and 3 sum to 5 and become 0.4 and 0.6. Weights 0.2 and 0.3 sum to 0.5, so they
      // are kept as they are and the method returns null.
      if (f > 1.0F) {
         ArrayList list = new ArrayList();

         for (int idx = 0; idx < i2; ++idx) {
            WeightedChoice wc = (WeightedChoice) range.get(idx);
            list.add(wc.withWeight(wc.getWeight() / f * 1.0F));
         }

         return list;
      } else {
         return null;
      }
   }

   public String pickFloor(Random rng) {
      // A single floor skips the random draw entirely.
      if (this.floors.size() != 1) {
         // The uniform draw is scaled by the total weight and then walked down the list. If it is
         // larger than every remaining weight, the loop ends and the first floor is returned.
         float roll = rng.nextFloat() * this.floorWeightTotal;
         int range = this.floors.size();

         for (int i = 0; i < range; ++i) {
            WeightedChoice sr = (WeightedChoice) this.floors.get(i);
            // With weights 0.25 and 0.75, a roll of 0.6 fails the first entry, drops to 0.35 and
            // selects the second. Because the test is <=, a roll of 0 always selects the first
            // entry.
            if (roll <= sr.getWeight()) {
               return sr.getTileId();
            }

            roll -= sr.getWeight();
         }
      }

      return ((WeightedChoice) this.floors.get(0)).getTileId();
   }

   public String pickDecoration(Random rng) {
      if (this.decorations.isEmpty()) {
         return null;
      } else {
         if (this.decorations.size() != 1) {
            // Uses the same walk as pickFloor. When the weights sum to less than 1, the roll is
            // scaled to that sum; for example, weights 0.1 and 0.3 draw from [0, 0.4).
            float roll = rng.nextFloat() * this.decorationWeightTotal;
            int range = this.decorations.size();

            for (int i = 0; i < range; ++i) {
               WeightedChoice sr = (WeightedChoice) this.decorations.get(i);
               if (roll <= sr.getWeight()) {
                  return sr.getTileId();
               }

               roll -= sr.getWeight();
            }
         }

         return ((WeightedChoice) this.decorations.get(0)).getTileId();
      }
   }

   public float getDensity() { return this.density; }

   public String getId() { return this.id; }

   public String getName() { return this.name; }

   /**
    * Equality compares names only, so sets with different ids but the same name are equal. A set
    * with a null name throws here.
    */
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (!(o instanceof TileSet)) {
         return false;
      } else {
         TileSet tsp = (TileSet) o;
         return this.name.equals(tsp.getName());
      }
   }

   /**
    * Uses the same walk as pickFloor. An empty wall list reaches get(0), so callers should check
    * hasNoWalls first.
    */
   public String pickWall(Random rng) {
      if (this.walls.size() != 1) {
         float roll = rng.nextFloat() * this.wallWeightTotal;
         int range = this.walls.size();

         for (int i = 0; i < range; ++i) {
            WeightedChoice sr = (WeightedChoice) this.walls.get(i);
            if (roll <= sr.getWeight()) {
               return sr.getTileId();
            }

            roll -= sr.getWeight();
         }
      }

      return ((WeightedChoice) this.walls.get(0)).getTileId();
   }

   public boolean hasNoFloors() { return this.floors.isEmpty(); }

   public boolean hasNoDecorations() { return this.decorations.isEmpty(); }

   public int hashCode() {
      // The result depends on the name only, matching equals.
      return this.name.hashCode();
   }

   public boolean hasNoWalls() { return this.walls.isEmpty(); }

   public String toString() { return this.name; }

   /**
    * One weighted entry whose tileId names either a tile or a pattern, as isPattern records.
    */
   public static class WeightedChoice {
      private final float weight;
      private final String tileId;
      private final String tileName;
      private final boolean isPattern;

      public WeightedChoice(String tile, String name, float weight, boolean isPattern) {
         this.weight = weight;
         this.tileId = tile;
         this.tileName = name;
         this.isPattern = isPattern;
      }

      public float getWeight() { return this.weight; }

      public String getTileId() { return this.tileId; }

      /**
       * Returns a new entry and leaves this one unchanged, so lists that already hold it keep
       * their old weight.
       */
      public WeightedChoice withWeight(float newWeight) { return new WeightedChoice(this.tileId, this.tileName, newWeight, this.isPattern); }

      /**
       * The weight is shown as a percentage; for example, 0.25 prints as 25.0%.
       */
      public String toString() { return this.tileName + " [" + this.weight * 100.0F + "%]"; }
   }
}
