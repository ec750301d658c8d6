/*
 * Base for named units of work tied to an okhttp TaskQueue. Subclasses supply run, and each task
 * records the queue it belongs to and a timestamp.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.concurrent.TaskQueue;

public abstract class QueuedTask {

    private final boolean enabled;

    private final String name;

    private TaskQueue queue;

    private long timestamp;

    public QueuedTask(String name, boolean enabled) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.enabled = enabled;
        // The timestamp starts at -1 until setTimestamp is called.
        this.timestamp = -1L;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final TaskQueue getQueue() {
        return this.queue;
    }

    /**
     * A task belongs to at most one queue. Attaching it to the same queue again does nothing,
     * while attaching it to a different queue after the first throws IllegalStateException.
     */
    public final void attachQueue(TaskQueue queue) {
        Intrinsics.checkNotNullParameter(queue, "queue");
        TaskQueue current = this.queue;
        if (current == queue) {
            return;
        }
        if (current != null) {
            throw new IllegalStateException("task is in multiple queues".toString());
        }
        this.queue = queue;
    }

    public abstract long run();

    public final void setTimestamp(long v) {
        this.timestamp = v;
    }

    public String toString() {
        return this.name;
    }
}
