/*
 * Helpers that attach, copy or transform an abbreviation on an expanded type. getAbbreviation
 * returns one only for an AbbreviatedType, and null otherwise. The other methods go through
 * replaceAbbreviation. It strips any existing abbreviation first, returns the type as is when the
 * new one is null, and otherwise wraps a simple or flexible type.
 */
package app.core;

public abstract class TypeAbbreviationsKt {

    public static final Target getAbbreviation(Target type) {
        Intrinsics.f(type, "<this>");
        if (type instanceof AbbreviatedType) {
            return ((AbbreviatedType)type).getAbbreviation();
        }
        return null;
    }

    public static final ExpandedType withAbbreviation(ExpandedType type, Target origin) {
        Intrinsics.f(type, "<this>");
        Intrinsics.f(origin, "origin");
        // An origin without an abbreviation passes null, so the type comes back with its own
        // abbreviation removed.
        return TypeAbbreviationsKt.replaceAbbreviation(type, TypeAbbreviationsKt.getAbbreviation(origin));
    }

    public static final ExpandedType withTransformedAbbreviation(ExpandedType type, Target origin, Function1 transform) {
        Intrinsics.f(type, "<this>");
        Intrinsics.f(origin, "origin");
        Intrinsics.f(transform, "transform");
        Target target = TypeAbbreviationsKt.getAbbreviation(origin);
        // transform runs only when origin carries an abbreviation. Otherwise null is passed on,
        // and the result is the bare expanded type.
        return TypeAbbreviationsKt.replaceAbbreviation(type, target != null ? (Target)transform.invoke(target) : null);
    }

    public static final ExpandedType replaceAbbreviation(ExpandedType type, Target abbreviation) {
        Intrinsics.f(type, "<this>");
        // An already abbreviated type is unwrapped before the new abbreviation is attached
        if (type instanceof AbbreviatedType) {
            return TypeAbbreviationsKt.replaceAbbreviation(((AbbreviatedType)type).getExpandedType(), abbreviation);
        }
        if (abbreviation == null || Intrinsics.b(abbreviation, type)) {
            return type;
        }
        if (type instanceof SimpleType) {
            return new AbbreviatedSimpleType((SimpleType)type, abbreviation);
        }
        if (type instanceof FlexibleType) {
            return new AbbreviatedFlexibleType((FlexibleType)type, abbreviation);
        }
        // This is reached by a type that is neither simple nor flexible and has a non-null
        // abbreviation.
        throw new IllegalTypeException();
    }
}
