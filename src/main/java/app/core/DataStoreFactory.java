/*
 * Builds a FileBackedStore from a file supplier, a codec, the migrations and a scope. The
 * migrations are wrapped into a single initializer that is handed to the store.
 */
package app.core;

import java.util.List;

public final class DataStoreFactory {
    public static final DataStoreFactory INSTANCE = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final PersistentStore create(StreamCodec serializer, CustomStoreHandler handler, List migrations, Handled coroutineScope, NoArgFunction produceFile) {
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        Intrinsics.checkNotNullParameter(migrations, "migrations");
        Intrinsics.checkNotNullParameter(coroutineScope, "scope");
        Intrinsics.checkNotNullParameter(produceFile, "produceFile");
        // A null handler is replaced by NoOpStoreHandler, so the store always receives a handler.
        StoreHandler storeHandler = handler == null ? new NoOpStoreHandler() : handler;
        List initializers = CollectionUtils.listOf(MigrationRunner.Companion.createInitializer(migrations));
        return new FileBackedStore(produceFile, serializer, initializers, storeHandler, coroutineScope);
    }
}
