package app.core;

public final class ComponentHolder implements ValueWrapper {
    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final ValueWrapper delegate;

    public ComponentHolder() {
        ValueWrapper wrapped = Wrappers.wrapObject(new DefaultComponent());
        this.delegate = Wrappers.ensureSerializable(wrapped);
    }

    public static boolean initialize() {
        INSTANCE.getComponent().initialize();
        // Returns true whenever the component's initialize call returns without throwing.
        return true;
    }

    public static boolean isAvailable() {
        return INSTANCE.getComponent().isAvailable();
    }

    @Override
    public final Component getComponent() {
        // Casts the delegate's value to Component, so the wrapper must hold a Component.
        return (Component) this.delegate.getComponent();
    }
}
