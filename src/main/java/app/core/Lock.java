/*
 * Lock contract with a lock/unlock pair and a singleton factory that chooses the implementation.
 */
package app.core;

public interface Lock {

    static final class Factory {

        static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        /**
         * Both actions must be present to get a CallbackLock; if either is null, a plain
         * DefaultLock is returned.
         */
        public final DefaultLock create(Runnable actionOnLock, LockAction actionOnUnlock) {
            return (actionOnLock == null || actionOnUnlock == null)
                    ? new DefaultLock(null, 1, null)
                    : new CallbackLock(actionOnLock, actionOnUnlock);
        }
    }

    static final Factory FACTORY = Factory.INSTANCE;

    void lock();

    void unlock();
}
