/*
 * Injection factory whose get takes a TimestampProvider from the wrapped source, passes it to
 * ProviderModule.provide and returns the non-null result, creating a new value on each call.
 */
package app.core;

public final class ProviderFactory implements ProviderHolder {

    private final ProviderSource provider;

    public ProviderFactory(ProviderSource provider) {
        this.provider = provider;
    }

    public static Provided provide(TimestampProvider agpSettings) {
        // A null from ProviderModule.provide is rejected by an exception here instead of being
        // returned.
        return (Provided) Preconditions.checkNotNullFromProvides(ProviderModule.provide(agpSettings));
    }

    public static ProviderFactory create(ProviderSource provider) {
        return new ProviderFactory(provider);
    }

    @Override
    public Provided get() {
        return provide((TimestampProvider) provider.get());
    }
}
