package app.core;

import java.util.concurrent.Executor;

final class CallbackDispatcher implements ResultListener {
    private Callback callback;
    private final Executor executor;
    private final Object lock = new Object();

    public CallbackDispatcher(Executor executor, Callback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    // Static accessors for the callback and its lock
    static Callback getCallback(CallbackDispatcher dispatcher) {
        return dispatcher.callback;
    }

    static Object getLock(CallbackDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onResult(ServiceResult serviceResult) {
        // Results that are not successful are dropped, and nothing is dispatched for them.
        if (serviceResult.isSuccess()) {
            // The null check on the callback runs under the lock. The executor call is made after
            // the lock is released, so the runnable must look at the callback again itself.
            synchronized (this.lock) {
                if (this.callback == null) {
                    return;
                }
            }
            this.executor.execute(new DispatchRunnable(this, serviceResult));
            return;
        }
    }
}
