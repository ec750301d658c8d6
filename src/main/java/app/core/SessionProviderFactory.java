/*
 * Provider that builds a new Session on every get call. It reads the context, name and index from
 * its three sources at the moment of the call, so nothing is cached. The static create method
 * builds a Session directly from plain values.
 */
package app.core;

import android.content.Context;

public final class SessionProviderFactory implements ProviderHolder {
    private final ProviderSource contextProvider;
    private final ProviderSource indexProvider;
    private final ProviderSource nameProvider;

    public SessionProviderFactory(ProviderSource contextProvider, ProviderSource nameProvider, ProviderSource indexProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.indexProvider = indexProvider;
    }

    public static SessionProviderFactory createProvider(ProviderSource contextProvider, ProviderSource nameProvider, ProviderSource indexProvider) {
        return new SessionProviderFactory(contextProvider, nameProvider, indexProvider);
    }

    public static Session create(Context context, String name, int index) {
        return new Session(context, name, index);
    }

    @Override
    public Session get() {
        // A null from indexProvider makes the Integer unboxing throw NullPointerException.
        return create((Context) this.contextProvider.get(), (String) this.nameProvider.get(), ((Integer) this.indexProvider.get()).intValue());
    }
}
