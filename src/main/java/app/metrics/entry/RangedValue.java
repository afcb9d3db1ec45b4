/*
 * Holds a stat's whole-number value and a hundredths part within a fixed minimum and maximum,
 * identified by the key and category from StatId. Instances are immutable: add, subtract, adjust,
 * withMax and withValue each build a new RangedValue through the clamping constructor. adjust
 * carries hundredths into the whole number before clamping. Equality and hashing cover key,
 * category, value, hundredths and both bounds.
 */
package app.metrics.entry;

import app.stat.base.StatId;

public class RangedValue extends StatId {

   private final long value;
   /**
    * Hundredths of the whole value; adjust keeps it within 0..99, and the constructor sets it to 0
    * whenever it clamps the value.
    */
   private final int modifier;

   private final long max;
   private final long min;

   /**
    * Starts from the stat's key and category name, so LIFE gives key "Life" and category "vitals".
    */
   public RangedValue(CharacterStat stat, long value, int modifier, long min, long max) {
      this(stat.getKey(), stat.getCategoryName(), value, modifier, min, max);
   }

   public RangedValue(String key, String category, long value, int mod, long min, long max) {
      super(key, category);
      // Clamp into [min, max]; a clamped value loses its hundredths.
      if (value < min) {
         this.value = min;
         this.modifier = 0;
      }
      else if (value <= max){
         this.value = value;
         this.modifier = mod;
      }
      else {
         this.value = max;
         this.modifier = 0;
      }
      this.max = max;
      this.min = min;
   }

   public long getValue() {
      return value;
   }

   public int getModifier() {
      return modifier;
   }

   public boolean equals(Object obj) {
      boolean isEqual = false;
      if (obj == null) {
         return false;
      }

      if (!(obj instanceof RangedValue)) {
         return false;
      }

      if (this == obj) {
         return true;
      }

      RangedValue that = (RangedValue) obj;
      if (getKey().equals(that.getKey()) && getCategory().equals(that.getCategory()) && value == that.value && modifier == that.modifier && min == that.min && max == that.max) {
         isEqual = true;
      }
      return isEqual;
   }

   public long getMax() {
      return max;
   }

   public long getMin() {
      return min;
   }

   public RangedValue subtract(long value) {
      return add(-value);
   }

   public RangedValue add(long value) {
      return adjust(value, 0);
   }

   /**
    * Example: value 5 with 20 hundredths, then adjust(0, -50), gives -30 hundredths. Integer
    * division adds 0 and the remainder stays -30, so the borrow turns the result into 4 and 70,
    * that is 4.70.
    */
   public RangedValue adjust(long numberDelta, int hundredthsDelta) {
      long newNumber = value + numberDelta;
      int newHundredth = modifier + hundredthsDelta;
      // Carry hundredths outside 0..99 into the whole number.
      if (newHundredth < 0 || newHundredth >= 100) {
         newNumber += newHundredth / 100;
         newHundredth %= 100;
         if (newHundredth < 0) {
            newNumber--;
            newHundredth += 100;
         }
      }

      // Clamping here also zeroes the hundredths: with max 10, 9.50 plus 2 reaches 11 and ends at
      // exactly 10.00.
      if (newNumber < min) {
         newNumber = min;
         newHundredth = 0;
      }
      else if (newNumber > max) {
         newNumber = max;
         newHundredth = 0;
      }
      return new RangedValue(getKey(), getCategory(), newNumber, newHundredth, min, max);
   }

   /**
    * Passes the current value back through the constructor, so it is clamped to the new bounds:
    * value 80 with withMax(50) becomes 50 with hundredths 0.
    */
   public RangedValue withMax(long max) {
      return new RangedValue(getKey(), getCategory(), value, modifier, min, max);
   }

   /**
    * The new value keeps the current hundredths unless it falls outside min..max, in which case
    * the constructor sets them to 0.
    */
   public RangedValue withValue(long value) {
      return new RangedValue(getKey(), getCategory(), value, modifier, min, max);
   }

   public int hashCode() {
      // Casting the longs keeps only their low 32 bits, but equal objects still produce equal
      // sums, which is all equals needs.
      int hash = super.getKey().hashCode() + super.getCategory().hashCode() + (int) value + modifier + (int) min + (int) max;
      return hash;
   }

   public String toString() {
      return getKey();
   }
}
