/*
 * Computes its value on the first getValue call through the initializer and caches it, so later
 * calls and toString reuse the stored result. The unset state is the UNINITIALIZED_VALUE marker,
 * and getValue checks and assigns it without synchronization.
 */
package app.core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class UnsafeLazy implements Lazy, Serializable {
    private Function0 initializer;
    private Object value;

    public UnsafeLazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        // UNINITIALIZED_VALUE marks "not yet computed", so a null result counts as computed and is kept.
        this.value = UNINITIALIZED_VALUE.INSTANCE;
    }

    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        if (this.value == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 function0 = this.initializer;
            Intrinsics.checkNotNull(function0);
            this.value = function0.invoke();
            // Clearing the initializer lets whatever it captured be released once the value is
            // stored.
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
