/*
 * Singleton Guava ordering that puts comparables in reverse natural order; reversing it gives the
 * natural ordering back.
 */
package app.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;

final class ReverseNaturalOrdering
        extends Ordering
        implements Serializable {
    static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    private ReverseNaturalOrdering() {
    }

    @Override
    public Ordering reverse() {
        return Ordering.natural();
    }

    public int compareReversed(Comparable comparable, Comparable comparable2) {
        // Only the first argument is null-checked. The same reference returns 0, and the reversal
        // swaps the receiver: compare(1, 2) calls 2.compareTo(1), which is positive.
        Preconditions.checkNotNull(comparable);
        if (comparable == comparable2) return 0;
        return comparable2.compareTo(comparable);
    }

    @Override
    public String toString() {
        return "Ordering.natural().reverse()";
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareReversed((Comparable) obj1, (Comparable) obj2);
    }
}
