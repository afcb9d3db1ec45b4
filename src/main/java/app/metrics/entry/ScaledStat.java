/*
 * Describes a combat stat whose value is drawn at random: a fixed base plus a whole-number draw
 * from primaryScaler, multiplied by a float draw from secondaryScaler. computeValue rolls both
 * draws using the game random from WorldRandom. getMinValue and getMaxValue apply the range ends
 * without rolling. withOffset and subtract return new instances with only the base shifted.
 */
package app.metrics.entry;

import app.state.WorldRandom;
import app.stat.base.StatId;
import app.util2.FloatRange;
import app.util2.LongRange;

public class ScaledStat extends StatId {

   private final double baseValue;
   private final LongRange primaryScaler;
   private final FloatRange secondaryScaler;

   public ScaledStat(CombatStat statKey, double baseValue, LongRange primaryScaler,
                     FloatRange secondaryScaler) {
      super(statKey.getKey(), statKey.getCategoryName());
      this.baseValue = baseValue;
      this.primaryScaler = primaryScaler;
      this.secondaryScaler = secondaryScaler;
   }

   public ScaledStat(String key, String category, double baseValue, LongRange primaryScaler, FloatRange secondaryScaler) {
      super(key, category);
      this.baseValue = baseValue;
      this.primaryScaler = primaryScaler;
      this.secondaryScaler = secondaryScaler;
   }

   public double getBaseValue() {
      return baseValue;
   }

   public double computeValue(WorldRandom random) {
      // The primary draw comes before the secondary one from the same random source; swapping them
      // would change which number each range receives. Example: base 10, primary 2 and secondary
      // 1.5 give 18.0.
      long primary = primaryScaler.next(random.getGameRandom());
      float secondary = secondaryScaler.next(random.getGameRandom());
      return (baseValue + primary) * secondary;
   }

   public boolean equals(Object obj) {
      boolean isEqual = false;
      if (obj == null) {
         return false;
      }

      if (!(obj instanceof ScaledStat)) {
         return false;
      }

      if (this == obj) {
         return true;
      }

      ScaledStat that = (ScaledStat) obj;
      // Bases are compared with ==, so they must match exactly; the scalers are compared with
      // their own equals.
      if (getKey().equals(that.getKey()) && getCategory().equals(that.getCategory()) && baseValue == that.baseValue && primaryScaler.equals(that.primaryScaler) && secondaryScaler.equals(that.secondaryScaler)) {
         isEqual = true;
      }
      return isEqual;
   }

   public double getMaxValue() {
      return (baseValue + primaryScaler.getMax()) * secondaryScaler.getMax();
   }

   public LongRange getPrimaryScaler() {
      return primaryScaler;
   }

   public FloatRange getSecondaryScaler() {
      return secondaryScaler;
   }

   public int hashCode() {
      int hash = super.getKey().hashCode() + super.getCategory().hashCode() + (int) baseValue + primaryScaler.hashCode() + secondaryScaler.hashCode();
      return hash;
   }

   public double getMinValue() {
      return  (baseValue + primaryScaler.getMin()) * secondaryScaler.getMin();
   }

   public ScaledStat subtract(double value) {
      return withOffset(-value);
   }

   /**
    * Shifts only the base: an offset of 5 on base 10 gives base 15, so each later roll comes out 5
    * times the secondary draw higher.
    */
   public ScaledStat withOffset(double value) {
      return new ScaledStat(getKey(), getCategory(), baseValue + value, primaryScaler, secondaryScaler);
   }

   public String toString() {
      return getKey();
   }
}
