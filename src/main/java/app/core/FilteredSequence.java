/*
 * Wraps a Kotlin Sequence so that iteration takes elements from the source only while a predicate
 * accepts them. Each call to iterator builds a fresh FilteredIterator over a new source iterator,
 * so the sequence can be walked again if the source allows it. The iterator reads one element
 * ahead into a buffer tracked by a state field. Both hasNext and next fill that buffer on demand,
 * and the predicate runs once for each element pulled.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

/**
 * Yields the elements of the source sequence while the predicate holds and stops at the first one that fails it.
 */
public final class FilteredSequence implements Sequence {
    private final Function1 predicate;
    private final Sequence sequence;

    public FilteredSequence(Sequence sequence, Function1 predicate) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(predicate, "predicate");
        this.sequence = sequence;
        this.predicate = predicate;
    }

    /**
     * These static accessors are how the local iterator class reads the private fields of its
     * enclosing instance.
     */
    public static final Function1 getPredicate(FilteredSequence instance) {
        return instance.predicate;
    }


    public static final Sequence getSequence(FilteredSequence instance) {
        return instance.sequence;
    }

    @Override
    public Iterator iterator() {
        final class FilteredIterator implements Iterator, KMappedMarker {
            private final Iterator source;
            /**
             * -1 means nothing is buffered, 1 means nextItem holds an accepted element, and 0
             * means iteration is over. State 0 is final because computeNext runs only from -1.
             */
            private int state = -1;
            private Object nextItem;

            FilteredIterator() {
                this.source = getSequence(FilteredSequence.this).iterator();
            }

            /**
             * The element that fails the predicate is consumed from the source and dropped. For
             * source 1, 2, 9, 3 with predicate x < 5, the iterator yields 1 and 2 and never
             * reaches 3.
             */
            private final void computeNext() {
                if (this.source.hasNext()) {
                    Object item = this.source.next();
                    if (((Boolean) getPredicate(FilteredSequence.this).invoke(item)).booleanValue()) {
                        this.state = 1;
                        this.nextItem = item;
                        return;
                    }
                }
                this.state = 0;
            }

            @Override
            public boolean hasNext() {
                if (state == -1) {
                    computeNext();
                }
                return state == 1;
            }

            @Override
            public Object next() {
                if (state == -1) {
                    computeNext();
                }
                if (state == 0) {
                    throw new NoSuchElementException();
                }
                Object result = nextItem;
                // Clearing the buffer drops its reference, and resetting to -1 makes the next call
                // read ahead again.
                nextItem = null;
                state = -1;
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new FilteredIterator();
    }
}
