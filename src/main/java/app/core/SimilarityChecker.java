/*
 * Singleton that rejects null arguments and reports whether two ExpandedType values are equal,
 * using TypeEqualityChecker with the shared context.
 */
package app.core;

public final class SimilarityChecker{

    private SimilarityChecker(){

    }

    public final boolean isSameValue(ExpandedType a, ExpandedType b){

        Intrinsics.checkNotNullParameter(a,"a");

        Intrinsics.checkNotNullParameter(b,"b");

        return TypeEqualityChecker.INSTANCE.equalTypes(TypeCheckerContext.INSTANCE,a,b);
    }

    public static final SimilarityChecker INSTANCE = new SimilarityChecker();
}
