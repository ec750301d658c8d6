/*
 * Number backed by its decimal string, which is parsed anew on every conversion. Equality and
 * hashing use the string itself, so "1.0" and "1" are unequal even though their numeric values
 * match.
 */
package app.core;

import java.math.BigDecimal;

public final class StringNumber extends Number {
   private final String value;
   public StringNumber(String value) {
      this.value = value;
   }

   @Override
   public double doubleValue() {
      // Double.parseDouble also accepts forms such as "NaN" or "1e3".
      return Double.parseDouble(this.value);
   }

   @Override
   public boolean equals(Object other) {
      boolean equal = true;
      if (this == other) {
         return true;
      } else if (!(other instanceof StringNumber)) {
         return false;
      } else {
         StringNumber that = (StringNumber)other;
         String thisValue = this.value;
         String thatValue = that.value;
         if (thisValue != thatValue && !thisValue.equals(thatValue)) {
            equal = false;
         }

         return equal;
      }
   }

   @Override
   public float floatValue() {
      return Float.parseFloat(this.value);
   }

   @Override
   public int hashCode() {
      return this.value.hashCode();
   }

   @Override
   public int intValue() {
      // Tries int, then long truncated to its low 32 bits, then BigDecimal; for example,
      // "4294967297" fails as int, parses as long and yields 1, while "2.9" reaches BigDecimal and
      // yields 2. Non-numeric text throws NumberFormatException.
      try {
         int parsed = Integer.parseInt(this.value);
         return parsed;
      } catch (NumberFormatException e) {
         long parsedLong;
         try {
            parsedLong = Long.parseLong(this.value);
         } catch (NumberFormatException e1) {
            return (new BigDecimal(this.value)).intValue();
         }

         return (int)parsedLong;
      }
   }

   @Override
   public long longValue() {
      // Falls back to BigDecimal for fractions or exponents, so "1e3" gives 1000; non-numeric text
      // throws NumberFormatException.
      try {
         long parsed = Long.parseLong(this.value);
         return parsed;
      } catch (NumberFormatException e) {
         return (new BigDecimal(this.value)).longValue();
      }
   }

   @Override
   public String toString() {
      return this.value;
   }
}
