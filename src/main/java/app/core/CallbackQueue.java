package app.core;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Collects callbacks and hands each of them the resource once the queue is drained. Only one
 * drain runs at a time; a drain started while another is running returns at once.
 */
final class CallbackQueue {
  /**
   * Accesses to cbs and drained happen only while holding this lock.
   */
  private final Object lock = new Object();

  private Queue<ResourceCallback> cbs;
  private boolean drained;

  public final void enqueue(ResourceCallback cb) {
    synchronized (lock) {
      if (cbs == null) {
        cbs = new ArrayDeque<>();
      }
      cbs.add(cb);
    }
  }

  public final void drain(Resource resource) {
    synchronized (lock) {
      if (cbs == null || drained) {
        return;
      }
      drained = true;
    }
    Queue<ResourceCallback> cbs;
    ResourceCallback current;
    while (true) {
      synchronized (lock) {
        cbs = this.cbs;
        current = cbs.poll();
        if (current == null) {
          // Cleared only when the queue is empty, so callbacks enqueued later need another drain
          // call.
          drained = false;
          return;
        }
      }
      // Run outside the lock so a callback can enqueue more; those run in this same drain.
      current.onResource(resource);
    }
  }
}
