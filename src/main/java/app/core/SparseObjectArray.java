/*
 * Maps int keys to objects using two parallel arrays, with keys kept ascending over the first size
 * slots so lookups can binary search. A slot may hold the DELETED marker instead of a value: reads
 * treat it as absent, put can reuse it, and gc compacts live entries to the front. Methods that
 * expose positions (size, keyAt, valueAt, indexOfValue) run gc first when needsGc is set, so their
 * indices refer to the compacted layout.
 */
package app.core;

public class SparseObjectArray implements Cloneable{

    /**
     * This private sentinel is matched by identity, so no value passed in by a caller can be taken
     * for it.
     */
    private static final Object DELETED = new Object();
    private boolean needsGc = false;
    private int[] keys;
    private int size;
    private Object[] values;

    public SparseObjectArray(){
        this(10);
    }

    /**
     * A capacity of 0 shares the empty arrays from ArrayUtils. Any other capacity goes through
     * ArrayUtils.idealArraySize before the arrays are allocated.
     */
    public SparseObjectArray(int capacity){
        if(capacity == 0){
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            capacity = ArrayUtils.idealArraySize(capacity);
            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
    }

    /**
     * Compacts with two indices: i scans each slot and o marks where the next live entry goes. For
     * values [A, DELETED, B] with size 3, the result is [A, B, null] with size 2. Vacated value
     * slots are nulled so they hold no reference, and stale keys past size are ignored.
     */
    private void gc(){
        int i = 0;
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] obj = this.values;
        while (i < n) {
            Object val = obj[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    obj[o] = val;
                    obj[i] = null;
                }
                o++;
            }
            i++;
        }
        this.needsGc = false;
        this.size = o;
    }

    public void append(int key, Object value) {
        int[] keys;
        // Appending a key that is not above the last key would break the ascending order, so such
        // keys go through put instead. For example, keys [1, 5] with append(3) inserts 3 between
        // them.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            put(key, value);
            return;
        }
        if (this.needsGc && this.size >= this.keys.length) {
            gc();
        }
        int pos = this.size;
        if (pos >= this.keys.length) {
            int n = ArrayUtils.idealArraySize(pos + 1);
            keys = new int[n];
            Object[] values = new Object[n];
            System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
            System.arraycopy(this.values, 0, values, 0, this.values.length);
            this.keys = keys;
            this.values = values;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = pos + 1;
    }

    public void clear(){
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        // Keys stay in place, and setting size to 0 hides them.
        this.size = 0;
        this.needsGc = false;
    }

    @Override
    public SparseObjectArray clone() {
        try {
            SparseObjectArray clone = (SparseObjectArray) super.clone();
            // Copying both arrays gives the clone its own storage, so put or clear on one does not
            // affect the other. The stored values themselves are shared.
            clone.keys = (int[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public Object get(int key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(int key, Object valueIfKeyNotFound) {
        // Searches only the first size keys. A hit on DELETED counts as missing and returns the
        // default.
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            Object value = this.values[i];
            if (value != DELETED) {
                return value;
            }
        }
        return valueIfKeyNotFound;
    }

    /**
     * Compares by identity, not equals, and returns a position usable with keyAt and valueAt, or
     * -1 when there is no match.
     */
    public int indexOfValue(Object value) {
        if (this.needsGc) {
            gc();
        }
        for (int i = 0; i < this.size; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * index must lie between 0 and size() - 1.
     */
    public int keyAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return this.keys[index];
    }

    public void put(int key, Object value){
        // For a missing key, binarySearch returns the complement of the insertion point, which ~i
        // recovers. With keys [2, 7], put(5) gives i = 1.
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if(i >= 0){
            this.values[i] = value;
            return;
        }
        i = ~i;
        // A DELETED slot at the insertion point still fits the key order, so the new entry
        // overwrites it without any shifting.
        if(i < this.size && this.values[i] == DELETED){
            this.keys[i] = key;
            this.values[i] = value;
            return;
        }
        // Compaction moves entries, so the insertion point has to be searched again.
        if (this.needsGc && this.size >= this.keys.length) {
            gc();
            i = ~ArrayUtils.binarySearch(this.keys, this.size, key);
        }
        if(this.size >= this.keys.length){
            int n = ArrayUtils.idealArraySize(size + 1);
            int[] keys = new int[n];
            Object[] values = new Object[n];
            System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
            System.arraycopy(this.values, 0, values, 0, this.values.length);
            this.keys = keys;
            this.values = values;
        }
        // Shifts the tail right by one to open slot i. With keys [2, 7] and i = 1, the 7 moves to
        // index 2 and 5 lands at index 1.
        if(this.size - i != 0){
            System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
            System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.size += 1;
    }

    public int size() {
        if (this.needsGc) {
            gc();
        }
        return this.size;
    }

    public Object valueAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return this.values[index];
    }

    @Override
    public String toString() {
        // size() runs gc first, so the loop walks only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as (this Map) instead of recursing without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
