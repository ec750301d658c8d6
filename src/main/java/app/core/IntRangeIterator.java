/*
 * Steps through an integer progression from first to last by step, in either direction, returning
 * each value once. The end is detected only by equality with end, so last must lie a whole number
 * of steps from first.
 */
package app.core;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean hasMore;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = true;
        // Empty when a positive step has first > last, or a zero or negative step has first <
        // last; for example (5, 1, 1) yields nothing.
        if (step > 0 ? first > last : first < last) {
            nonEmpty = false;
        }
        this.hasMore = nonEmpty;
        this.next = !nonEmpty ? last : first;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        // For (1, 5, 2) the calls return 1, 3 and then 5; 5 equals end, which clears hasMore.
        if (i == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }
}
