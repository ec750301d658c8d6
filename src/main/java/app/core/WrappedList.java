/*
 * Adapts a plain List to DelegatingList by forwarding each operation to the stored list after
 * mapping the index through ListIndices.
 */
package app.core;

import app.core.iF;

import java.util.List;

final class WrappedList extends DelegatingList {
    /**
     * The list is stored without a copy, so changes made directly to it show through this wrapper.
     */
    private final List delegate;

    public WrappedList(final List delegate) {
        super();
        iF.f(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public int getSize() {
        return this.delegate.size();
    }

    @Override
    public void add(int index, final Object element) {
        // add maps its index with insertIndex, while get, set and removeAt map theirs with
        // elementIndex.
        this.delegate.add(ListIndices.insertIndex(this, index), element);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public Object removeAt(int index) {
        return this.delegate.remove(ListIndices.elementIndex(this, index));
    }

    @Override
    public Object get(int index) {
        return this.delegate.get(ListIndices.elementIndex(this, index));
    }

    @Override
    public Object set(int index, final Object element) {
        return this.delegate.set(ListIndices.elementIndex(this, index), element);
    }
}
