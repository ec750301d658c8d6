package app.core;

import app.core.AU;
import java.util.Comparator;

/**
 * Sorts in descending order. Both values must be non-null Comparables.
 */
final class ReverseNaturalOrder implements Comparator {
   public static final ReverseNaturalOrder INSTANCE = new ReverseNaturalOrder();

   private ReverseNaturalOrder() {
   }

   public int compareReverse(Comparable a, Comparable b) {
      iF.f(a, "a");
      iF.f(b, "b");
      // The operands are swapped, so 2 comes before 1.
      return b.compareTo(a);
   }

   @Override
   public int compare(Object a, Object b) {
      return this.compareReverse((Comparable)a, (Comparable)b);
   }

   @Override
   public final Comparator reversed() {
      return AU.p;
   }
}
