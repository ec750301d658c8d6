package app.core;

public abstract class DefaultFactories {
    /**
     * Package-private factory for the primary TimestampProvider, a LegacyFactory.
     */
    static TimestampProvider createPrimary() {
        return new LegacyFactory();
    }

    /**
     * Package-private factory for the secondary TimestampProvider, a ModernFactory.
     */
    static TimestampProvider createSecondary() {
        return new ModernFactory();
    }
}
