package app.core;

import app.core.Wn0;
import app.core.iF;
import app.core.iz;
import app.core.qK;

import java.io.Serializable;

/**
 * Lazy value with no locking: concurrent first reads can each run the initializer, so use it from
 * one thread.
 */
public final class UnsafeLazy implements qK, Serializable {
    private iz initializer;
    private Object value;

    public UnsafeLazy(iz initializer) {
        iF.f(initializer, "initializer");
        this.initializer = initializer;
        // Wn0.a marks "not yet computed", so a null result counts as computed and is kept.
        this.value = Wn0.a;
    }

    public boolean isInitialized() {
        return this.value != Wn0.a;
    }

    @Override
    public Object getValue() {
        if (this.value == Wn0.a) {
            iz function0 = this.initializer;
            iF.c(function0);
            this.value = function0.invoke();
            // Dropping the initializer lets whatever it captured be collected.
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public String toString() {
        // Does not trigger initialization.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
