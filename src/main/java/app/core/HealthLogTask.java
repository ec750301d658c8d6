/*
 * Queued task that hands its message and payload to the owner's health service as a health log
 * entry.
 */
package app.core;

final class HealthLogTask extends QueuedTask {

    final TaskOwner owner;
    final String message;
    final Object payload;

    HealthLogTask(TaskOwner owner,
        boolean flag,
        int level,
        String message, Object payload,Object secondPayload,Object thirdPayload) {
        super(owner, false);
        this.owner = owner;
        this.message = message;
        this.payload = payload;
    }

    /**
     * Gets the owner's service through Checks.notNull, then logs it with the constant 5, the
     * message, the wrapped payload and two wrapped nulls.
     */
    @Override
    final void sendHealthLog() {
        ((HealthService) Checks.notNull(TaskOwner.serviceOf(owner))).logHealthData(5, message, ValueWrapper.wrap(payload), ValueWrapper.wrap(null), ValueWrapper.wrap(null));
    }
}
