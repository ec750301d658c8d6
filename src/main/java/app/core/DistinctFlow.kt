package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Drops leading values while the predicate holds; every value from the first failing one on is passed through.
fun <T : Any> Flow<T>.distinctUntilChanged(
    predicate: suspend (value: T) -> Boolean,
): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // A new flag per collect call means each collector starts dropping leading values afresh.
        val emitted = Ref.BooleanRef()
        this@distinctUntilChanged.collect(DistinctCollector(emitted, collector, predicate))
    }
}
