/*
 * Compares two objects by trying a list of comparators in order and returning the first nonzero
 * result, which can be flipped for each comparator. Each comparator is added with a reverse flag,
 * kept as a bit at its index. The first compare call checks that the list is not empty and locks
 * it, so later additions throw.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ComparatorChain implements Comparator, Serializable {

    private final List comparators;

    /**
     * Bit i set means the result of comparator i is reversed.
     */
    private BitSet reverseBits;

    private boolean locked = false;

    public ComparatorChain() {
        this(new ArrayList(), new BitSet());
    }

    /**
     * The list and bits are stored directly, so later changes the caller makes to them still reach
     * this chain, even after it is locked.
     */
    public ComparatorChain(final List list, final BitSet bits) {
        this.comparators = list;
        this.reverseBits = bits;
    }

    private void checkNotEmpty() {
        if(comparators.size() == 0) {
            throw new UnsupportedOperationException(
            "ComparatorChains must contain at least one Comparator");
        }
    }

    private void checkNotLocked() {
        if(locked == true) {
            throw new UnsupportedOperationException(
            "Comparator ordering cannot be changed after the first comparison is performed");
        }
    }

    public void addComparator(Comparator comparator) {
        addComparator(comparator, false);
    }

    public void addComparator(Comparator comparator, boolean reverse) {
        checkNotLocked();
        comparators.add(comparator);
        if(reverse == true) {
            // The bit is the index of the comparator just added; for example, a third comparator
            // added with reverse sets bit 2.
            reverseBits.set(comparators.size() - 1);
        }
    }

    public int compare(Object o1, Object o2) {

        if(!locked) {
            checkNotEmpty();
            locked = true;
        }

        Iterator comparators = this.comparators.iterator();
        for(int comparatorIndex = 0; comparators.hasNext(); ++comparatorIndex) {
            Comparator comparator = (Comparator) comparators.next();
            int retval = comparator.compare(o1, o2);
            if(retval != 0) {
                // A reversed result is turned into -1 or 1 rather than negated, so 5 becomes -1
                // and -3 becomes 1.
                if(reverseBits.get(comparatorIndex)) {
                    if(retval > 0) {
                        retval = -1;
                    } else {
                        retval = 1;
                    }
                }
                return retval;
            }
        }
        // Every comparator reported the two objects as equal.
        return 0;
    }

    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(null == object) {
            return false;
        }
        if(object.getClass().equals(this.getClass())) {
            ComparatorChain chain = (ComparatorChain) object;
            return (null == reverseBits ? null == chain.reverseBits : reverseBits.equals(chain.reverseBits)) &&
                    (null == comparators ? null == chain.comparators : comparators.equals(chain.comparators));
        }
        return false;
    }

    /**
     * XOR of the hashes of the same two fields that equals compares, so chains that are equal hash
     * equally.
     */
    public int hashCode() {
        int hash = 0;
        if(null != comparators) {
            hash ^= comparators.hashCode();
        }
        if(null != reverseBits) {
            hash ^= reverseBits.hashCode();
        }
        return hash;
    }
}
