/*
 * Chooses, once at class load, the delay-capable dispatcher. The main dispatcher is used when the
 * kotlinx.coroutines.main.delay property is true and main is present and implements DelayCapable.
 * Otherwise FallbackExecutor.INSTANCE is used.
 */
package app.core;

public abstract class MainDispatcher {
    /**
     * Defaults to false, so FallbackExecutor is used unless the property is set.
     */
    private static final boolean delayEnabled = SystemProps.getBoolean("kotlinx.coroutines.main.delay", false);
    private static final DelayCapable mainDispatcher = createMainDispatcher();

    private static final DelayCapable createMainDispatcher() {
        if (delayEnabled) {
            UiDispatcher main = DispatcherRegistry.getMain();
            DelayCapable delay;
            if (!MainDispatcherChecks.isMissing(main) && main instanceof DelayCapable) {
                delay = (DelayCapable)main;
            } else {
                delay = FallbackExecutor.INSTANCE;
            }

            return delay;
        } else {
            return FallbackExecutor.INSTANCE;
        }
    }

    public static DelayCapable getMainDispatcher() {
        return mainDispatcher;
    }
}
