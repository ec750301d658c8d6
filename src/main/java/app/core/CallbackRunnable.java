/*
 * Passes a result's value to a dispatcher's callback while holding the dispatcher's lock, and
 * skips delivery when no callback is set at run time.
 */
package app.core;

final class CallbackRunnable implements Runnable {
    final CallbackDispatcher owner;
    final ServiceResult listener;

    CallbackRunnable(CallbackDispatcher callbackDispatcher, ServiceResult result) {
        this.owner = callbackDispatcher;
        this.listener = result;
    }

    @Override
    public final void run() {
        synchronized (CallbackDispatcher.getLock(owner)) {
            if (CallbackDispatcher.getCallback(owner) != null) {
                CallbackDispatcher.getCallback(owner).onComplete(listener.getValue());
            }
        }
    }
}
