/*
 * Links a target type to its enclosing scope, forming a chain through parent. The parent may be
 * null.
 */
package app.core;

final class TypeScope {
    private final TypeScope parent;
    private final Target type;

    public TypeScope(Target type, TypeScope typeScope) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.parent = typeScope;
    }

    public final TypeScope getParent() {
        return this.parent;
    }

    public final Target getType() {
        return this.type;
    }
}
