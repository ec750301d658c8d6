/*
 * Delivers one ServiceResult to the owner's listener, if one is set, while holding the owner's
 * lock.
 */
package app.core;

final class OwnerCallbackRunnable implements Runnable {
    final ServiceOwner owner;
    final ServiceResult result;

    OwnerCallbackRunnable(ServiceOwner owner, ServiceResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Both reads of the listener, the null check and the call, happen inside one section
        // locked on the owner's lock object.
        synchronized (ServiceOwner.getLock(this.owner)) {
            ServiceOwner owner = this.owner;
            if (ServiceOwner.getListener(owner) != null) {
                ServiceOwner.getListener(owner).onResult(this.result);
            }
        }
    }
}
