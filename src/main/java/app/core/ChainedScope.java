/*
 * Combines several member scopes into one lookup that answers each query from all of them in array
 * order. Instances come from the companion, which drops empty scopes and flattens nested chains.
 * When fewer than two scopes remain, it returns the empty scope or the single scope itself instead
 * of a chain. Collection queries fold each scope's result through ScopeUtils.mergeCollections,
 * name queries union names into an insertion-ordered set, and classifier lookup returns the first
 * match that is not suppressed.
 */
package app.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ChainedScope implements MemberScope {
    public static final Companion companion = new Companion((ConstructorMarker) (null));

    private final String debugName;
    private final MemberScope[] scopes;

    /**
     * Forwards to the private constructor; the marker argument is not used.
     */
    public ChainedScope(String debugName, MemberScope[] scopes, ConstructorMarker marker) {
        this(debugName, scopes);
    }

    private ChainedScope(String debugName, MemberScope[] scopes) {
        this.debugName = debugName;
        this.scopes = scopes;
    }

    /**
     * Gives the companion the chain's own array so nested chains can be flattened; the array
     * itself is returned.
     */
    public static final MemberScope[] getScopes(ChainedScope chainedScope) {
        return chainedScope.scopes;
    }

    @Override
    public Collection getContributedVariables(Name name, LookupLocation location) {
        Collection result;

        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");

        MemberScope[] scopes = this.scopes;
        int length = scopes.length;
        // Zero scopes yield an empty list, and a single scope's result is returned as is. With
        // several scopes, results are folded left to right. Example: results [a], [], [a, b] give
        // [a] after the first (passed through unchanged), still [a] after the second, then a new
        // LinkedHashSet {a, b}.
        if (length != 0) {
            if (length != 1) {
                result = null;
                for (MemberScope scope : scopes) {
                    result = ScopeUtils.mergeCollections(result, scope.getContributedVariables(name, location));
                }
                // Still null only when every scope returned an empty collection.
                if (result == null) {
                    result = SetsKt.emptySet();
                }
            } else {
                result = scopes[0].getContributedVariables(name, location);
            }
        } else {
            result = (Collection) CollectionsKt.emptyList();
        }

        return result;
    }

    @Override
    public Set getFunctionNames() {
        MemberScope[] scopes = this.scopes;
        // A LinkedHashSet keeps first-seen order across scopes and drops names that a later scope
        // repeats.
        Set names = new LinkedHashSet();
        MemberScope[] memberScopeArr = scopes;
        int length = memberScopeArr.length;

        int i = 0;
        while (i < length) {
            MemberScope scope = memberScopeArr[i];
            i++;
            CollectionsKt.addAll(names, scope.getFunctionNames());
        }

        return (Set) names;
    }

    @Override
    public Collection getContributedFunctions(Name name, LookupLocation location) {
        Collection result;

        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");

        MemberScope[] scopes = this.scopes;
        int length = scopes.length;
        // Same fold as for variables: an empty list for no scopes, a direct pass-through for one,
        // and merged results for several.
        if (length != 0) {
            if (length != 1) {
                result = null;
                for (MemberScope scope : scopes) {
                    result = ScopeUtils.mergeCollections(result, scope.getContributedFunctions(name, location));
                }
                if (result == null) {
                    result = SetsKt.emptySet();
                }
            } else {
                result = scopes[0].getContributedFunctions(name, location);
            }
        } else {
            result = (Collection) CollectionsKt.emptyList();
        }

        return result;
    }

    @Override
    public Set getVariableNames() {
        // Unions variable names in scope order, as the function-name query does.
        MemberScope[] scopes = this.scopes;
        Set names = new LinkedHashSet();
        MemberScope[] memberScopeArr = scopes;
        int length = memberScopeArr.length;

        int i = 0;
        while (i < length) {
            MemberScope scope = memberScopeArr[i];
            i++;
            CollectionsKt.addAll(names, scope.getVariableNames());
        }

        return (Set) names;
    }

    @Override
    public Set getClassifierNames() {
        // The array is wrapped as an Iterable view for the shared helper.
        return MemberScopeUtils.collectClassifierNames(ArraysKt.asIterable(this.scopes));
    }

    @Override
    public Collection getContributedDescriptors(DescriptorKindFilter kindFilter, NameFilter nameFilter) {
        Collection result;

        Intrinsics.checkNotNullParameter(kindFilter, "kindFilter");
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");

        MemberScope[] scopes = this.scopes;
        int length = scopes.length;
        // Same fold as the name-based queries, applied to descriptors selected by the kind and
        // name filters.
        if (length != 0) {
            if (length != 1) {
                result = null;
                for (MemberScope scope : scopes) {
                    result = ScopeUtils.mergeCollections(result, scope.getContributedDescriptors(kindFilter, nameFilter));
                }
                if (result == null) {
                    result = SetsKt.emptySet();
                }
            } else {
                result = scopes[0].getContributedDescriptors(kindFilter, nameFilter);
            }
        } else {
            result = (Collection) CollectionsKt.emptyList();
        }

        return result;
    }

    @Override
    public ClassifierRef getContributedClassifier(Name name, LookupLocation location) {

        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");

        // Holds the first suppressed candidate seen. Example: scopes A (suppressed X), B (none), C
        // (plain Y) return Y. If C had nothing, X is returned.
        ClassifierRef result = null;

        for (MemberScope scope : this.scopes) {

            final ClassifierRef candidate = scope.getContributedClassifier(name, location);

            if (candidate != null) {

                // A suppressed candidate is only used when no other scope offers one
                if (candidate instanceof Suppressible
                        && (((Suppressible) candidate).isSuppressed())) {

                    // Only the first suppressed candidate is kept, so among suppressed ones the
                    // earlier scope wins.
                    if (result == null) {
                        result = candidate;
                    }

                    continue;
                }

                return candidate;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // The debug name given at creation is the whole string form.
        return this.debugName;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        public final MemberScope createChainedScope(String debugName, Iterable scopes) {

            Intrinsics.checkNotNullParameter(debugName, "debugName");

            Intrinsics.checkNotNullParameter(scopes, "scopes");

            //** Chained( MemberScope.EMPTY ) = MemberScope.EMPTY
            //** Chained( scope1 ) = scope1
            //** Chained( scope1, scope2, ...) = ChainedScope
            //** Nested ChainedScopes are flattened into their own scopes

            ScopeList sublist = new ScopeList();

            // Order is kept, because an inner chain's scopes are inserted where that chain stood.
            // The empty scope is matched by identity.
            for (MemberScope scope : (Iterable<MemberScope>) scopes) {

                if (scope != MemberScope.Companion.EMPTY) {

                    if (scope instanceof ChainedScope) {
                        CollectionsKt.addAllArray(sublist, ChainedScope.getScopes((ChainedScope) scope));
                    } else {
                        sublist.add(scope);
                    }
                }

            }

            return createScope(debugName, sublist);
        }

        public final MemberScope createScope(String debugName, List scopes) {

            Intrinsics.checkNotNullParameter(debugName, "debugName");
            Intrinsics.checkNotNullParameter(scopes, "scopes");
            // Calling createScope directly skips the filtering and flattening, so a list holding
            // the empty scope is kept as given. Example: [EMPTY, s1] through createChainedScope
            // returns s1 itself.
            int n = scopes.size();

            switch (n) {

                case 0:
                    return MemberScope.Companion.EMPTY;

                case 1:

                    return (MemberScope) (scopes.get(0));

                default:

                    // toArray fills a fresh array, so later changes to the list do not reach the
                    // chain.
                    return new ChainedScope(debugName,
                            (MemberScope[]) scopes.toArray(new MemberScope[0]),
                            null);
            }
        }
    }
}
