/*
 * Helpers that create and reshape Kotlin-style sequences: wrapping an iterator, limiting a
 * sequence to one pass, flattening a sequence of sequences, and generating elements from a
 * function.
 */
package app.core;

import java.util.Iterator;

abstract class SequenceUtils extends SequenceBase {

    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The anonymous sequence hands out the same iterator every time, so it is wrapped to allow
        // only one iteration.
        return FlowBuilder.constrainOnce(new Sequence() {
            @Override public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already constrained is returned as is rather than being wrapped
        // again.
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }

    public static Sequence emptySequence() {
        return EmptySequence.INSTANCE;
    }

    public static final Sequence flatten(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // IteratorFunction turns each inner Sequence into its iterator, so every element of the
        // outer sequence must be a Sequence.
        return transform(sequence, IteratorFunction.INSTANCE);
    }

    private static final Sequence transform(Sequence sequence, NameFilter transformer) {
        // A TransformableSequence builds the flattened result itself; any other sequence is
        // wrapped in a TransformingSequence with IdentityFunction and the transformer.
        if (sequence instanceof TransformableSequence) {
            return ((TransformableSequence) sequence).flatten(transformer);
        }
        return new TransformingSequence(sequence, IdentityFunction.INSTANCE, transformer);
    }

    public static Sequence generateSequenceFromCallable(final FilterCallback nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        // Adapter that ignores the previous element and calls nextFunction again, so each element
        // comes from a fresh call; a null previous element fails the "it" check.
        final class IgnoreArgument extends LambdaBase implements NameFilter {

            IgnoreArgument() {
                super(1);
            }

            @Override public final Object invoke(Object obj) {
                Intrinsics.checkNotNullParameter(obj, "it");
                return nextFunction.invoke();
            }
        }
        // The same nextFunction supplies the first element too, and the result is constrained so
        // it can be iterated only once.
        return FlowBuilder.constrainOnce(new GeneratorSequence(nextFunction, new IgnoreArgument()));
    }

    public static Sequence generateSeedSequence(final Object obj, NameFilter nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        final class ConstantValue extends LambdaBase implements FilterCallback {

            ConstantValue() {
                super(0);
            }

            @Override public final Object invoke() {
                return obj;
            }
        }
        // A null seed gives the empty sequence; otherwise ConstantValue supplies the seed to a
        // GeneratorSequence with nextFunction, and unlike the callable version this one is not
        // limited to one pass.
        return obj == null ? EmptySequence.INSTANCE : new GeneratorSequence(new ConstantValue(), nextFunction);
    }

    public static final Sequence sequenceOf(Object... values) {
        Intrinsics.checkNotNullParameter(values, "elements");
        // A call with no arguments returns the shared empty sequence instead of wrapping an empty
        // array.
        return values.length == 0 ? FlowBuilder.emptySequence() : ArraysKt.asSequence(values);
    }
}
