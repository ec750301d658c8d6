/*
 * Wraps a default feature-flag set; the static isEnabled reads the enabled flag through one shared
 * instance created at class load.
 */
package app.core;

public final class ConfigHolder implements ValueWrapper {
    private static final ConfigHolder INSTANCE = new ConfigHolder();
    private final ValueWrapper wrapper;

    public ConfigHolder() {
        this.wrapper = Wrappers.ensureSerializable(Wrappers.wrapObject(new DefaultFeatureFlags()));
    }

    @Override
    public final FeatureFlags get() {
        return (FeatureFlags) this.wrapper.get();
    }

    public static boolean isEnabled() {
        return INSTANCE.get().enabled();
    }
}
