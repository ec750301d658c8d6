/*
 * Records thread-context elements and their saved values in push order, then restores them
 * last-pushed first.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ThreadContextStack(val context: CoroutineContext, size: Int) {

    private val values: Array<Any?> = arrayOfNulls(size)
    private val elements: Array<ThreadContextElement<Any?>?> = arrayOfNulls(size)

    private var index: Int = 0

    @Suppress("UNCHECKED_CAST")
    fun push(element: ThreadContextElement<*>, value: Any?) {
        elements[index] = (element as ThreadContextElement<Any?>)
        values[index] = value
        index++
    }

    fun restore(coroutineContext: CoroutineContext) {
        // Every slot is dereferenced, so push must have filled all size slots before restore runs.
        for (index in elements.indices.reversed()) {
            elements[index]!!.restoreThreadContext(coroutineContext, values[index])
        }
    }
}
