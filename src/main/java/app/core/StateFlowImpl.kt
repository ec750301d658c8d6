/*
 * Holds one current value in a volatile field read and written through an atomic field updater,
 * with null stored as NullValue.NULL so the field is never null. Writes from value or emit go
 * through updateState, which stores the value under the lock and uses an even/odd sequence counter
 * so that only one thread at a time marks the collector slots pending. Each collect call takes a
 * slot, emits the latest value whenever it differs from the last one emitted, then waits on its
 * slot, and frees the slot when the loop ends by exception.
 */
package app.core

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.coroutineContext

internal class StateFlowImpl(initialState: Any) : LambdaBase<AllocatedSlot>(), MutableStateFlow<Any?>, CancellableFlow<Any?> {
    @Volatile
    private var _state: Any = initialState
    private var sequence: Int = 0

    private fun updateState(expectedState: Any?, newState: Any): Boolean {
        var curSequence = 0
        var curSlots: Array<AllocatedSlot?>? = null
        synchronized(this) {
            val oldState = STATE_UPDATER.get(this)
            // A non-null expectedState makes this a compare-and-set; the value setter passes null,
            // so it always writes.
            if (expectedState != null && oldState != expectedState) return false
            if (oldState == newState) return true
            STATE_UPDATER.set(this, newState)
            val sIndex = sequence
            when {
                (sIndex and 1) == 0 -> {
                    curSequence = sIndex + 1
                    sequence = curSequence
                }
                else -> {
                    // An odd sequence means another thread is already notifying the collectors
                    sequence = sIndex + 2
                    return true
                }
            }
            curSlots = slots
        }
        // Notify collectors outside the lock and repeat while further updates arrived meanwhile
        while (true) {
            curSlots?.forEach { slot ->
                slot?.makePending()
            }
            synchronized(this) {
                val current = sequence
                if (current == curSequence) {
                    sequence = curSequence + 1
                    return true
                }
                curSlots = slots
                curSequence = current
            }
        }
    }

    override suspend fun emit(value: Any?) {
        this.value = value
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        val slot = allocateSlot()
        try {
            val collectorJob = coroutineContext[Job]
            var lastState: Any? = null
            while (true) {
                // Always read the most recent state so that stale values are conflated
                val newState = STATE_UPDATER.get(this)
                collectorJob?.ensureActive()
                // Conflate value emissions using equality
                if (lastState == null || lastState != newState) {
                    collector.emit(if (newState === NullValue.NULL) null else newState)
                    lastState = newState
                }
                if (!slot.isFree()) slot.awaitPending()
            }
        } finally {
            // Runs on cancellation from ensureActive or on an exception from the collector, since
            // the loop never exits on its own.
            freeSlot(slot)
        }
        // Note: will never complete normally
    }

    override var value: Any?
        get() {
            val state = STATE_UPDATER.get(this)
            return if (state === NullValue.NULL) null else state
        }
        set(value) {
            // The null sentinel keeps _state non-null; the getter and collect map it back to null.
            updateState(null, value ?: NullValue.NULL)
        }

    override fun createSlot(): AllocatedSlot = AllocatedSlot()

    override fun createSlotArray(size: Int): Array<AllocatedSlot?> = arrayOfNulls(size)

    companion object {
        // The updater finds the field by the name "_state", so renaming that field breaks it at
        // runtime.
        private val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            StateFlowImpl::class.java,
            Any::class.java, "_state"
        )
    }
}
