package app.core;

public final class LazyProperty extends PropertyImpl implements PropertyGetter, MutableProperty {
    private final LazyValue lazyAccessor;

    public LazyProperty(PropertyContainer container, PropertyDescriptor descriptor) {
        super(container, descriptor);
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        final class SetterInit extends Lambda implements NoArgFunction {
            SetterInit() {
                super(0);
            }

            @Override
            public final Setter invoke() {
                return new Setter(LazyProperty.this);
            }
        }
        // In PUBLICATION mode, threads racing on first access may each build a Setter, but all of
        // them then see the single value that was stored.
        this.lazyAccessor = LazyJVM.lazy(LazyThreadSafetyMode.PUBLICATION, (NoArgFunction) new SetterInit());
    }

    @Override
    public Setter getter() {
        // Every call after the first returns the same cached Setter.
        return (Setter) this.lazyAccessor.getValue();
    }

    public void setValue(Object obj) {
        getter().call(obj);
    }

    public static final class Setter extends PropertyBase.BaseSetter implements MutableProperty.Setter, Function1 {
        private final LazyProperty owner;

        @Override
        public LazyProperty getOwner() {
            return this.owner;
        }

        public Setter(LazyProperty property) {
            Intrinsics.checkNotNullParameter(property, "property");
            this.owner = property;
        }

        public void setValue(Object obj) {
            // Hands the value to the owner, which sends it to the lazily cached setter's call.
            getOwner().setValue(obj);
        }

        @Override
        public PropertyBase asProperty() {
            return getOwner();
        }

        @Override
        public Object invoke(Object obj) {
            setValue(obj);
            // Returns Unit, so the setter can be used as a Kotlin function that returns no value.
            return Unit.INSTANCE;
        }
    }
}
