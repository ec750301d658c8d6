/*
 * Reads, unfreezes, freezes and merges list-typed fields of message objects, addressing each field
 * by a raw offset through UnsafeAccess. There are two singleton strategies: ARRAY_ACCESSOR for
 * general List fields and LAZY_ACCESSOR for fields that hold a ProtoListBuilder. Each operation
 * reads the list stored at the offset and, when it needs a different list, writes that list back
 * to the same offset. Callers should use the returned or re-read value, not a list they held
 * before the call.
 */
package app.core;

import app.core.ProtoCollections.ProtoListBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class ListFieldAccessor {

    private static final ListFieldAccessor ARRAY_ACCESSOR = new ArrayListAccessor();
    private static final ListFieldAccessor LAZY_ACCESSOR = new LazyListAccessor();

    /**
     * The private constructor limits subclasses to the two nested strategies below.
     */
    private ListFieldAccessor() {
    }

    /**
     * Returns a list at the offset that accepts additions, storing a writable copy in the field
     * when the current one cannot be changed.
     */
    abstract List mutableField(Object message, long offset);

    abstract void makeImmutable(Object message, long offset);

    /**
     * Appends the list at the same offset of otherMessage to the list in message.
     */
    abstract void mergeField(Object message, Object otherMessage, long offset);

    static ListFieldAccessor arrayAccessor() {
        return ARRAY_ACCESSOR;
    }

    static ListFieldAccessor lazyAccessor() {
        return LAZY_ACCESSOR;
    }

    private static final class ArrayListAccessor extends ListFieldAccessor {

        /**
         * Records the class that Collections.unmodifiableList returns for an empty list, so that
         * fields already wrapped in that class can be recognised and left as they are.
         */
        private static final Class<?> UNMODIFIABLE_LIST_CLASS = 
            Collections.unmodifiableList(Collections.emptyList()).getClass();

        private ArrayListAccessor() {
        }

        static List getList(Object message, long offset) {
            return (List) UnsafeAccess.getObject(message, offset);
        }

        @Override
        void makeImmutable(Object message, long offset) {
            Object field = getList(message, offset);
            List<?> immutable;
            // ImmutableMarker lists supply their own read-only view, and that view replaces the
            // field.
            if (field instanceof ImmutableMarker) {
                immutable = ((ImmutableMarker) field).unmodifiableView();
            } else {
                // The field is already wrapped, so nothing is stored.
                if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(field.getClass())) {
                    return;
                }
                // A ProtoListBuilder is frozen in place instead of being wrapped, so the field
                // keeps the same object; the isModifiable check skips a builder that is already
                // frozen.
                if (field instanceof RandomAccessMarker && field instanceof ProtoListBuilder) {
                    final ProtoListBuilder list = (ProtoListBuilder) field;
                    if (list.isModifiable()) {
                        list.makeImmutable();
                    }
                    return;
                }
                // Any other list is wrapped, and the wrapper replaces the original in the field.
                immutable = Collections.unmodifiableList((List<?>) field);
            }
            UnsafeAccess.putObject(message, offset, immutable);
        }

        @Override
        void mergeField(Object message, Object otherMessage, long offset) {
            List otherField = getList(otherMessage, offset);
            // Reserving room for the other list's size lets the append below fit without another
            // regrow.
            List mergedList =
                    mutableList(message, offset, otherField.size());
            // The size is taken after mutableList, which may have replaced the field with a fresh
            // empty list.
            int size = mergedList.size();
            int otherSize = otherField.size();
            // When either side is empty nothing is copied. For example, sizes 2 and 3 give a
            // 5-element mergedList, while sizes 0 and 3 copy nothing.
            if (size > 0 && otherSize > 0) {
                mergedList.addAll(otherField);
            }

            // When this message's list is empty, the other message's list object itself is stored,
            // so both messages then share it and the empty list that mutableList just created is
            // dropped.
            Object merged = size > 0 ? mergedList : otherField;
            UnsafeAccess.putObject(message, offset, merged);
        }

        @Override
        List mutableField(Object message, long offset) {
            // With no known number of additions, 10 extra slots are reserved.
            return mutableList(message, offset, 10);
        }

        /**
         * Returns the field as a writable list with room for additionalCapacity more elements, and
         * writes any replacement back to the offset. For example, a 4-element unmodifiable wrapper
         * with additionalCapacity 10 becomes an ArrayList of capacity 14 that holds the same 4
         * elements.
         */
        private static List mutableList(Object message, long offset, int additionalCapacity) {
            List oldList = getList(message, offset);
            Object newList;
            // An empty list is always replaced, even a writable one, so the caller gets a list
            // sized for additionalCapacity of the type that suits the old list.
            if (oldList.isEmpty()) {
                if (oldList instanceof ImmutableMarker) {
                    newList = new ArrayListCopy(additionalCapacity);
                } else if (oldList instanceof RandomAccessMarker && oldList instanceof ProtoListBuilder) {
                    newList = ((ProtoListBuilder) oldList).mutableCopyWithCapacity(additionalCapacity);
                } else {
                    newList = new ArrayList(additionalCapacity);
                }
                UnsafeAccess.putObject(message, offset, newList);
            } else if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(oldList.getClass())) {
                ArrayList arrayList = new ArrayList(oldList.size() + additionalCapacity);
                arrayList.addAll(oldList);
                newList = arrayList;
                UnsafeAccess.putObject(message, offset, newList);
            } else if (oldList instanceof CollectionView) {
                ArrayListCopy arrayList = new ArrayListCopy(oldList.size() + additionalCapacity);
                arrayList.addAll((CollectionView) oldList);
                newList = arrayList;
                UnsafeAccess.putObject(message, offset, newList);
            } else {
                // A list that can already be written is returned without copying, so additions go
                // straight into the stored field.
                newList = oldList;
                if (oldList instanceof RandomAccessMarker && oldList instanceof ProtoListBuilder) {
                    final ProtoListBuilder list = (ProtoListBuilder) oldList;
                    // Only a frozen builder is copied; a modifiable one is returned as is, even if
                    // its capacity is small.
                    if (!list.isModifiable()) {
                        newList = list.mutableCopyWithCapacity(oldList.size() + additionalCapacity);
                        UnsafeAccess.putObject(message, offset, newList);
                    }
                }
            }
            return (List) newList;
        }
    }

    /**
     * Strategy for fields whose value is always a ProtoListBuilder; any other value fails the
     * casts in lazyList.
     */
    private static final class LazyListAccessor extends ListFieldAccessor {
        private LazyListAccessor() {
        }

        @Override
        List mutableField(Object message, long offset) {
            ProtoListBuilder list = lazyList(message, offset);
            if (!list.isModifiable()) {
                int size = list.size();
                // An empty frozen list gets capacity 10, and any other gets double its size; for
                // example, size 6 gives a writable copy with capacity 12.
                int newSize = size == 0 ? 10 : size * 2;
                list = list.mutableCopyWithCapacity(newSize);
                UnsafeAccess.putObject(message, offset, list);
            }
            return list;
        }

        static ProtoListBuilder lazyList(Object message, long offset) {
            return (ProtoListBuilder) UnsafeAccess.getObject(message, offset);
        }

        @Override
        void makeImmutable(Object message, long offset) {
            // The builder is frozen in place, so the field keeps the same object.
            lazyList(message, offset).makeImmutable();
        }

        @Override
        void mergeField(Object message, Object otherMessage, long offset) {
            ProtoListBuilder mine = lazyList(message, offset);
            ProtoListBuilder other = lazyList(otherMessage, offset);
            final int size = mine.size();
            final int otherSize = other.size();
            // This mirrors the array strategy: a frozen own list is copied with exactly size plus
            // otherSize capacity, for example 3 plus 4 gives 7, before the append.
            if (size > 0 && otherSize > 0) {
                if (!mine.isModifiable()) {
                    mine = mine.mutableCopyWithCapacity(size + otherSize);
                }
                mine.addAll(other);
            }
            // When this message's list is empty, the other message's builder is stored and both
            // messages share it.
            ProtoListBuilder merged = size > 0 ? mine : other;
            UnsafeAccess.putObject(message, offset, merged);
        }
    }
}
