/*
 * Static collection helpers. Most of them check that the receiver is not null, then size a
 * collection ahead of time, shrink a list, or map elements to their positions. The new* factories
 * all share one capacity rule.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public abstract class CollectionsKt {
    public static final void addIfNotNull(Collection collection, Object obj) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        if (obj != null) {
            collection.add(obj);
        }
    }

    // Capacity large enough to hold the given number of entries without rehashing.
    private static final int initialCapacity(int i) {
        // Any count below 3 gives capacity 3, so 0, 1 and 2 all give 3; for 6 the result is 6 + 2
        // + 1 = 9, and for 12 it is 12 + 4 + 1 = 17.
        return i >= 3 ? i + (i / 3) + 1 : 3;
    }

    public static final List toCompactList(ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        int size = arrayList.size();
        if (size == 0) {
            // For zero or one element a separate list is returned instead of the argument, so
            // later changes to the argument do not show up in it.
            return kotlin.collections.CollectionsKt.emptyList();
        }
        if (size == 1) {
            return kotlin.collections.CollectionsKt.listOf(kotlin.collections.CollectionsKt.first(arrayList));
        }
        // With two or more elements the same instance is returned, with its spare capacity
        // released.
        arrayList.trimToSize();
        return arrayList;
    }

    public static final Map indexMap(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        int i = 0;
        // For a duplicate element, put keeps the key's first insertion position but overwrites its
        // index: [a, b, a] gives {a=2, b=1} in the order a, b.
        for (Object obj : iterable) {
            linkedHashMap.put(obj, Integer.valueOf(i));
            i++;
        }
        return linkedHashMap;
    }

    public static final HashMap newHashMap(int i) {
        return new HashMap(initialCapacity(i));
    }

    public static final HashSet newHashSet(int i) {
        return new HashSet(initialCapacity(i));
    }

    public static final LinkedHashSet newLinkedHashSet(int i) {
        return new LinkedHashSet(initialCapacity(i));
    }
}
