package app.core

import kotlin.coroutines.coroutineContext

abstract class SuspendRunner : ValueSource {

    /**
     * Implementations receive the wrapped scope built in execute, not the caller's sink.
     */
    abstract suspend fun perform(scope: ValueSink)

    // Wraps the sink with the caller's coroutine context and releases it once perform ends or fails.
    final override suspend fun execute(scope: ValueSink) {
        val executionScope = SuspendScope(scope, coroutineContext)
        try {
            perform(executionScope)
        } finally {
            executionScope.release()
        }
    }
}
