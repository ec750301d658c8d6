/*
 * One-argument Kotlin function object that maps a Sequence to that sequence's iterator;
 * SequenceUtils.flatten passes its shared INSTANCE as the transformer for inner sequences.
 */
package app.core;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;

final class IteratorFunction extends Lambda implements Function1 {

    public static final IteratorFunction INSTANCE = new IteratorFunction();

    IteratorFunction() {
        super(1);
    }

    public final Iterator toIterator(Sequence sequence) {
        // A null argument fails here with Kotlin's null-parameter exception naming "it", before
        // iterator() is reached.
        Intrinsics.checkNotNullParameter(sequence, "it");
        return sequence.iterator();
    }

    @Override 
	public Object invoke(Object obj) {
        // Any argument that is not a Sequence fails here with ClassCastException.
        return toIterator((Sequence) obj);
    }
}
