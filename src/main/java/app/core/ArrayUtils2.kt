/*
 * Two array helpers: one makes a null-filled array whose runtime element type matches a reference
 * array, and one rejects an end index past a size.
 */
package app.core

internal object ArrayUtils2 {

    fun <T> newArrayOfNulls(reference: Array<T>, size: Int): Array<T> {
        @Suppress("UNCHECKED_CAST")
        return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
    }

    fun checkToIndex(toIndex: Int, size: Int) {
        // Only the upper bound is checked, and toIndex equal to size passes, so it acts as an
        // exclusive end.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
}
