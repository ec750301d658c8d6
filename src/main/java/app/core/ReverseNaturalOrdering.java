package app.core;

import java.io.Serializable;

final class ReverseNaturalOrdering
        extends BaseOrdering
        implements Serializable {
    static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    private ReverseNaturalOrdering() {
    }

    @Override
    public BaseOrdering reverse() {
        return BaseOrdering.natural();
    }

    public int compareReversed(Comparable comparable, Comparable comparable2) {
        Checks.notNull(comparable);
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
