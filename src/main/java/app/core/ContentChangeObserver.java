package app.core;

import android.database.ContentObserver;
import android.os.Handler;

/** Propagate of notifications that the underlying content has changed. */
final class ContentChangeObserver extends ContentObserver {
    final ObserverOwner owner;

    ContentChangeObserver(ObserverOwner owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override public final void onChange(boolean selfChange) {
        owner.onContentChanged();
    }
}
