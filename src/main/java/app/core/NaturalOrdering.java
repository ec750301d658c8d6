/*
 * Singleton Guava Ordering that compares elements by their own compareTo and rejects null
 * arguments with NullPointerException; reverse() returns ReverseNaturalOrdering's shared instance.
 */
package app.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;

final class NaturalOrdering extends Ordering implements Serializable
{
    /**
     * Private constructor makes this the only instance, created once during class initialization.
     */
    static final NaturalOrdering INSTANCE;
    
    static {
        INSTANCE = new NaturalOrdering();
    }
    
    private NaturalOrdering() {
    }
    
    @Override
    public int compare(final Object o, final Object o2) {
        // An argument that is not Comparable fails here with ClassCastException.
        return this.compareValues((Comparable)o, (Comparable)o2);
    }
    
    @Override
    public Ordering reverse() {
        return ReverseNaturalOrdering.INSTANCE;
    }
    
    public int compareValues(final Comparable comparable, final Comparable comparable2) {
        Preconditions.checkNotNull(comparable);
        Preconditions.checkNotNull(comparable2);
        return comparable.compareTo(comparable2);
    }
    
    @Override
    public String toString() {
        return "Ordering.natural()";
    }
}
