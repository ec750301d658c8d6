/*
 * Helpers for combining scope lookups. mergeCollections folds one scope's result into a running
 * accumulator, and filterNotNullScopes drops null and empty scopes.
 */
package app.core;

import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class ScopeUtils {
    /**
     * Avoids copying until it has to. A null accumulator returns the incoming collection itself. A
     * non-set accumulator is copied into a LinkedHashSet before adding. An existing LinkedHashSet
     * is extended in place, so only the first real merge allocates.
     */
    public static final Collection mergeCollections(Collection concatenated, Collection fromSuper) {
        Intrinsics.checkNotNullParameter(fromSuper, "collection");

        if (!fromSuper.isEmpty()) {
            if (concatenated == null) {
                return fromSuper;
            }
            if (!(concatenated instanceof LinkedHashSet)) {
                Collection linkedHashSet = new LinkedHashSet<>(concatenated);
                linkedHashSet.addAll(fromSuper);
                return linkedHashSet;
            }
            ((LinkedHashSet) concatenated).addAll(fromSuper);
            return concatenated;
        }

        return concatenated;
    }

    public static final ScopeList filterNotNullScopes(Iterable scopes) {

        Intrinsics.checkNotNullParameter(scopes, "scopes");

        ScopeList destination = new ScopeList();
        for (Object element : scopes) {

            if (element != null) {

                // The empty scope is matched by identity, not equality.
                if (element != MemberScope.Companion.EMPTY) {

                    destination.add(element);
                }

            }
        }
        return destination;
    }
}
