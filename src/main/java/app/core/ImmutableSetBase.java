/*
 * Base for immutable hash sets. Static factories build an open-addressed table whose length is a
 * power of two, remove duplicates from the input, and return an empty, single-element or hashed
 * set. construct moves the unique elements to the front of the input array while filling the
 * table. It may call itself again with the smaller count to get a tighter table. Equality follows
 * the Set contract, with an early hash-code check when both sides are partial views, and asList
 * builds its list view once and caches it.
 */
package app.core;

import java.util.Arrays;
import java.util.Set;

public abstract class ImmutableSetBase extends ImmutableCollectionBase implements Set {
    private transient ImmutableListBase cachedAsList;

    ImmutableSetBase() {
    }

    /**
     * Returns the smallest power of two whose 70% load still covers the count, and never less than
     * 4. For i=15, highestOneBit(14)=8 doubles to 16 (11.2 < 15) and then to 32 (22.4 >= 15),
     * giving 32. Counts from 751619276 up to 2^30-1 all get 2^30, and larger counts throw.
     */
    static int chooseTableSize(int i) {
        int highestOneBit;
        int max = Math.max(i, 2);
        if (max < 751619276) {
            highestOneBit = Integer.highestOneBit(max - 1);
            do {
                highestOneBit += highestOneBit;
            } while (((double) highestOneBit) * 0.7d < ((double) max));
        } else if (max < 1073741824) {
            return 1073741824;
        } else {
            throw new IllegalArgumentException("collection too large");
        }
        return highestOneBit;
    }

    // The first six elements are fixed; only nine of the trailing arguments are copied.
    public static ImmutableSetBase of(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object... others) {
        Object[] elements = new Object[15];
        elements[0] = "_in";
        elements[1] = "_xa";
        elements[2] = "_xu";
        elements[3] = "_aq";
        elements[4] = "_aa";
        elements[5] = "_ai";
        // others must hold at least nine elements, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(others, 0, elements, 6, 9);
        return construct(15, elements);
    }

    /**
     * Reads only the first i slots of elements and overwrites them in place, so the array must
     * belong to the caller.
     */
    private static ImmutableSetBase construct(int i, Object... elements) {
        switch (i) {
            case 0:
                return HashedImmutableSet.EMPTY;
            case 1:
                Object only = elements[0];
                // getClass() acts as a null check and throws NullPointerException for a null
                // element.
                only.getClass();
                return new SingleElementSet(only);
            default:
                int tableSize = chooseTableSize(i);
                Object[] table = new Object[tableSize];
                // Because the table length is a power of two, probe & mask equals probe modulo the
                // length, including for negative probes.
                int mask = tableSize - 1;
                int uniqueCount = 0;
                int hashSum = 0;
                for (int index = 0; index < i; index++) {
                    Object element = elements[index];
                    ArrayElements.checkElementNotNull(element, index);
                    int hashCode = element.hashCode();
                    int probe = HashMixer.mix(hashCode);
                    // Open addressing with linear probing; duplicates are skipped.
                    while (true) {
                        int slot = probe & mask;
                        Object existing = table[slot];
                        if (existing == null) {
                            // uniqueCount never exceeds index, so writing back into elements never
                            // overwrites an element that has not been read yet.
                            elements[uniqueCount] = element;
                            table[slot] = element;
                            hashSum += hashCode;
                            uniqueCount++;
                        } else if (!existing.equals(element)) {
                            probe++;
                            continue;
                        }
                        break;
                    }
                }
                // Nulls the tail left behind by skipped duplicates.
                Arrays.fill(elements, uniqueCount, i, (Object) null);
                if (uniqueCount == 1) {
                    Object single = elements[0];
                    single.getClass();
                    return new SingleElementSet(single);
                }
                int halfSize = tableSize / 2;
                // Heavy duplication shrinks the table: 15 inputs with 3 distinct values get a
                // 32-slot table, but chooseTableSize(3) is 8 < 16, so construct reruns with 3 and
                // builds an 8-slot table.
                if (chooseTableSize(uniqueCount) < halfSize) {
                    return construct(uniqueCount, elements);
                }
                // Small results are trimmed to their exact length; with 10 or more distinct
                // elements the array keeps its null tail and uniqueCount holds the real size.
                if (uniqueCount < 10) {
                    elements = Arrays.copyOf(elements, uniqueCount);
                }
                return new HashedImmutableSet(elements, hashSum, table, mask, uniqueCount);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two partial views with different hash codes cannot be equal, so false is returned
        // without scanning. Otherwise, equal size plus containsAll decides, and a
        // NullPointerException or ClassCastException from the other set counts as not equal.
        if (!(obj instanceof ImmutableSetBase) || !isPartialView() || !((ImmutableSetBase) obj).isPartialView() || hashCode() == obj.hashCode()) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Set) {
                Set set = (Set) obj;
                try {
                    return size() == set.size() && containsAll(set);
                } catch (NullPointerException | ClassCastException e) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public abstract int hashCode();

    /**
     * Built on the first call and reused on every later one.
     */
    public final ImmutableListBase asList() {
        ImmutableListBase cached = this.cachedAsList;
        if (cached != null) {
            return cached;
        }
        ImmutableListBase created = createAsList();
        this.cachedAsList = created;
        return created;
    }

    ImmutableListBase createAsList() {
        Object[] array = toArray();
        int marker = ImmutableListBase.INIT_MARKER;
        return ImmutableListBase.fromArray(array, array.length);
    }

    boolean isPartialView() {
        return false;
    }
}
