/*
 * Cancellable request that can run synchronously or be enqueued at a Glide Priority, reporting to
 * a Callback through onFailure or onResponse.
 */
package app.core;

import com.bumptech.glide.Priority;

public interface Call {
    void cancel();

    DataSource getConverter();

    Class getResultClass();

    void enqueue(Priority priority, Callback callback);

    interface Callback {
        void onFailure(Exception exception);

        void onResponse(Object output);
    }

    void execute();
}
