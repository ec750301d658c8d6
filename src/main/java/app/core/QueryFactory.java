/*
 * Binds a Context and two TimestampProvider instances once, so callers can build an ItemQuery from
 * a tag alone. Each call to create passes all four values to ItemQuery.create.
 */
package app.core;

import android.content.Context;

class QueryFactory {

    private final Context context;
    private final TimestampProvider nameResolver;
    private final TimestampProvider valueResolver;

    QueryFactory(Context context, TimestampProvider nameResolver, TimestampProvider valueResolver) {
        this.context = context;
        this.nameResolver = nameResolver;
        this.valueResolver = valueResolver;
    }

    ItemQuery create(String tag) {
        return ItemQuery.create(context, nameResolver, valueResolver, tag);
    }

}
