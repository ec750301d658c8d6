/*
 * Helpers over type objects: unwrapping to find abbreviations, testing for not-null wrappers,
 * wrapping with an abbreviation, marking captured types and approximating a type as non-null.
 * approximateNonNull and approximateNonNullType try three steps in order. First comes a
 * NotNullType wrapper; then, for intersection types, a rebuilt intersection whose nullable members
 * are approximated in turn; last, a plain non-nullable copy. The intersection step calls back into
 * approximateNonNullWithDefault, so nested members are handled recursively.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TypeUtils2 {

    /**
     * Returns null unless the unwrapped type is an AbbreviatedSimpleType.
     */
    public static final AbbreviatedSimpleType asClassType(Target target) {
        ParameterChecks.checkNotNullParameter(target, "<this>");
        ExpandedType unwrapped = target.unwrap();
        return (unwrapped instanceof AbbreviatedSimpleType) ? (AbbreviatedSimpleType) unwrapped : null;
    }

    /**
     * Null when the type has no abbreviation wrapper.
     */
    public static final SimpleType getAbbreviation(Target target) {
        ParameterChecks.checkNotNullParameter(target, "<this>");
        AbbreviatedSimpleType classType = asClassType(target);
        return (classType != null) ? classType.getAbbreviation() : null;
    }

    /**
     * True only when the unwrapped type itself is a NotNullType.
     */
    public static final boolean isDefinitelyNotNull(Target target) {
        ParameterChecks.checkNotNullParameter(target, "<this>");
        return target.unwrap() instanceof NotNullType;
    }

    /**
     * Returns null when no member is nullable, which tells the caller to fall back. Otherwise it
     * builds a new intersection from the approximated members.
     */
    private static final IntersectionConstructor approximateIntersection(IntersectionConstructor intersectionType) {
        Iterable<Target> constituents = intersectionType.getSupertypes();
        Collection<Target> approximatedConstituents = new ArrayList<>(CollectionUtils2.collectionSizeOrDefault(constituents, 10));
        boolean anyChanged = false;

        for (Target constituent : constituents) {
            Target processed;
            if (Nullability.isNullable(constituent)) {
                // Mask 1 forces useCheapEquivalent to false for members.
                processed = approximateNonNullWithDefault(constituent.unwrap(), false, 1, null);
                anyChanged = true;
            } else {
                processed = constituent;
            }
            approximatedConstituents.add(processed);
        }

        IntersectionConstructor result = null;
        if (anyChanged) {
            // A nullable alternative type is approximated the same way, and a missing alternative
            // stays null.
            Target alternative = intersectionType.getAlternativeType();
            if (alternative != null) {
                alternative = Nullability.isNullable(alternative)
                        ? approximateNonNullWithDefault(alternative.unwrap(), false, 1, null)
                        : alternative;

            } else {
                alternative = null;
            }

            result = new IntersectionConstructor(approximatedConstituents).withAlternative(alternative);
        }

        return result;
    }

    /**
     * Each step runs only when the one before it returned null.
     */
    public static ExpandedType approximateNonNull(ExpandedType exType, boolean useCheapEquivalent) {
        ParameterChecks.checkNotNullParameter(exType, "<this>");
        ExpandedType notMaybe = NotNullType.Companion.makeNotNullDefault(
                NotNullType.INSTANCE,
                exType,
                useCheapEquivalent,
                false,
                4,
                null
        );

        ExpandedType result;
        if (notMaybe != null) {
            result = notMaybe;
        } else {
            result = approximateIntersectionOf(exType);
            if (result == null) {
                result = exType.makeNullableAsSpecified(false);
            }
        }

        return result;
    }

    /**
     * When bit 1 of mask is set, useCheapEquivalent is forced to false. Mask 1 with true passes
     * false, mask 0 passes true through, and the last argument is ignored.
     */
    public static ExpandedType approximateNonNullWithDefault(ExpandedType exType, boolean useCheapEquivalent, int mask, Object ignored) {
        return approximateNonNull(exType, (mask & 1) != 0 ? false : useCheapEquivalent);
    }

    /**
     * Null when the constructor is not an intersection or none of its members changed.
     */
    private static final SimpleType approximateIntersectionOf(Target target) {
        TypeConstructorInfo ct = target.getConstructor();
        IntersectionConstructor intersectionCt = (ct instanceof IntersectionConstructor) ? (IntersectionConstructor) ct : null;
        if (intersectionCt == null) return null;

        IntersectionConstructor approximated = approximateIntersection(intersectionCt);
        if (approximated == null) return null;

        return approximated.createType();
    }

    /**
     * Runs the same three steps as approximateNonNull but keeps a SimpleType result.
     */
    public static final SimpleType approximateNonNullType(SimpleType simpleType, boolean useCheapEquivalent) {
        SimpleType result;
        ParameterChecks.checkNotNullParameter(simpleType, "<this>");

        SimpleType notMaybe = NotNullType.Companion.makeNotNullDefault(
                NotNullType.INSTANCE,
                simpleType,
                useCheapEquivalent,
                false,
                4,
                null
        );

        if (notMaybe != null) {
            result = notMaybe;
        } else {
            result = approximateIntersectionOf(simpleType);
            if (result == null) {
                result = simpleType.makeSimpleNullableAsSpecified(false);
            }
        }

        return result;
    }

    /**
     * Same mask rule as approximateNonNullWithDefault.
     */
    public static SimpleType approximateNonNullTypeWithDefault(SimpleType simpleType, boolean useCheapEquivalent, int mask, Object ignored) {
        return approximateNonNullType(simpleType, (mask & 1) != 0 ? false : useCheapEquivalent);
    }

    /**
     * Error types are returned as they are and are never wrapped with an abbreviation.
     */
    public static final SimpleType wrapAbbreviated(SimpleType wrapped, SimpleType abbreviation) {

        ParameterChecks.checkNotNullParameter(wrapped, "<this>");
        ParameterChecks.checkNotNullParameter(abbreviation, "abbreviatedType");

        if (ErrorTypes.isError(wrapped)) {
            return wrapped;
        } else {
            return new AbbreviatedSimpleType(wrapped, abbreviation);
        }
    }

    /**
     * Builds a new captured type that copies every part and sets the final flag to true; the
     * argument itself is left unchanged.
     */
    public static final CapturedTypeRef withDefinitelyNotNull(CapturedTypeRef capturedType) {
        ParameterChecks.checkNotNullParameter(capturedType, "<this>");
        return new CapturedTypeRef(
                capturedType.getCaptureStatus(),
                capturedType.getConstructor(),
                capturedType.getLowerType(),
                capturedType.getAttributes(),
                capturedType.isMarkedNullable(),
                true
        );
    }
}
