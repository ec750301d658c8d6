/*
 * One-argument function that, given a module, looks up the built-in type for a fixed primitive
 * kind. The factory uses it to defer typing an array until a module is available; invoke casts its
 * argument to FunctionList and delegates.
 */
package app.core;

final class PrimitiveTypeProvider extends LambdaBase implements Function1 {
    final PrimitiveKind componentType;

    PrimitiveTypeProvider(PrimitiveKind componentType) {
        super(1);
        this.componentType = componentType;
    }

    public final KotlinType getPrimitiveType(FunctionList it) {
        Intrinsics.f(it, "it");
        ResolvedType result = it.getBuiltIns().getPrimitiveType(this.componentType);
        Intrinsics.e(result, "it.builtIns.getPrimitive\u2026KotlinType(componentType)");
        return (KotlinType)result;
    }

    @Override
    public Object invoke(Object arg) {
        return this.getPrimitiveType((FunctionList) arg);
    }
}
