/*
 * Singleton comparator that orders Comparable values largest first by swapping the operands.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

final class ReverseNaturalOrder implements Comparator {
   public static final ReverseNaturalOrder INSTANCE = new ReverseNaturalOrder();

   private ReverseNaturalOrder() {
   }

   public int compareReverse(Comparable a, Comparable b) {
      Intrinsics.checkNotNullParameter(a, "a");
      Intrinsics.checkNotNullParameter(b, "b");
      return b.compareTo(a);
   }

   @Override
   public int compare(Object a, Object b) {
      return this.compareReverse((Comparable)a, (Comparable)b);
   }

   @Override
   public final Comparator reversed() {
      // Reversing this order gives plain natural order; for example, sorting 3,1,2 gives 1,2,3
      // instead of 3,2,1.
      return Comparator.naturalOrder();
   }
}
