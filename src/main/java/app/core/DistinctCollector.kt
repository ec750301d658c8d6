/*
 * Forwards values downstream but drops each leading value the predicate accepts. The shared
 * emitted flag is set by the first rejected value, and from then on every value passes unchecked.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctCollector<T : Any>(
    private val emitted: Ref.BooleanRef,
    private val downstream: FlowCollector<T>,
    private val predicate: suspend (T) -> Boolean
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Once the flag is set, the predicate is never called again.
        if (emitted.element) {
            downstream.emit(value)
        } else {
            if (predicate(value)) return
            emitted.element = true
            downstream.emit(value)
        }
    }
}
