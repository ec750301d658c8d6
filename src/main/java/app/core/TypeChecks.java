/*
 * Singleton whose isValueType runs SupertypeChecker on the type's lower bound, using the
 * lower-bound policy and a fresh checker state.
 */
package app.core;

public final class TypeChecks {
    public static final TypeChecks INSTANCE = new TypeChecks();

    private TypeChecks() {
    }

    public final boolean isValueType(ExpandedType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return SupertypeChecker.INSTANCE.check(TypeContext.INSTANCE.createState(false, true), TypeUtils.lowerBound(type), CheckerState.Policy.LowerBound.INSTANCE);
    }
}
