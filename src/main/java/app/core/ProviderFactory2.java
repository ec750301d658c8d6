/*
 * Provider that builds a new QueryHelper on every get call from values pulled from two source
 * providers. The first value is cast to Context, and the second is cast to QueryFactory inside
 * newInstance. create and the constructor build the same object.
 */
package app.core;

import android.content.Context;

public final class ProviderFactory2 implements ProviderHolder {
    private final ProviderSource contextProvider;

    public ProviderFactory2(ProviderSource contextProvider, ProviderSource storageProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = storageProvider;
    }

    private final ProviderSource dependencyProvider;

    public static QueryHelper newInstance(Context context, Object storage) {
        // The storage argument is cast here, so a provider that yields a non-null value of another
        // type fails at this point with a ClassCastException.
        return new QueryHelper(context, (QueryFactory) storage);
    }

    @Override
    public QueryHelper get() {
        return newInstance((Context) this.contextProvider.get(), this.dependencyProvider.get());
    }

    public static ProviderFactory2 create(ProviderSource contextProvider, ProviderSource dbProvider) {
        return new ProviderFactory2(contextProvider, dbProvider);
    }
}
