package app.core;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Runs submitted work one task at a time, each chained after the previous tail on the given
 * executor.
 */
public class BackgroundTaskQueue {

  private Task lastTask = Tasks.forResult(null);
  private final Object taskLock = new Object();
  private final Executor executor;
  private final ThreadLocal backgroundFlag = new ThreadLocal();

  public BackgroundTaskQueue(Executor executor) {
    this.executor = executor;
    // Only the thread that runs this runnable is marked; with more than one executor thread, the
    // others fail assertOnBackgroundThread.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        backgroundFlag.set(Boolean.TRUE);
      }
    });
  }

  public void assertOnBackgroundThread() {
    if (!isOnBackgroundThread()) {
      throw new IllegalStateException("Not running on background worker thread as intended.");
    }
  }

  public Executor getExecutor() {
    return executor;
  }

  /**
   * Adds runnable as a new operation to the end of the queue and returns the
   * task for this runnable.
   */
  Task submitRunnable(final Runnable runnable) {
    return enqueue(new Callable<Void>() {
      @Override
      public Void call() {
        runnable.run();
        return null;
      }
    });
  }

  /**
   * Append the given task the end of the queue. Tasks are started
   * sequentially in order added.
   */
  public Task enqueue(Callable callable) {
    // The lock keeps reading and replacing lastTask atomic, so concurrent callers cannot chain
    // onto the same tail.
    synchronized (taskLock) {
      Task newTask = lastTask.continueWith(executor, toContinuation(callable));
      // The new tail is a continuation that discards newTask's result and returns null, while the
      // caller still receives newTask itself.
      lastTask = appendCleanup(newTask);
      return newTask;
    }
  }

  /**
   * Append the given task the end of the queue, chained with
   * {@code continueWithTask}.
   */
  public Task enqueueOnSuccess(Callable successCallable) {
    synchronized (taskLock) {
      Task newTask =
          lastTask.continueWithTask(executor, toContinuation(successCallable));
      lastTask = appendCleanup(newTask);
      return newTask;
    }
  }

  private Task appendCleanup(
      Task newTail) {
    return newTail.continueWith(
        executor,
        new Continuation() {
          @Override
          public Object then(Task task) {
            return null;
          }
        });
  }

  private boolean isOnBackgroundThread() {
    return Boolean.TRUE.equals(backgroundFlag.get());
  }

  private Continuation toContinuation(final Callable callable) {
    return new Continuation() {
      @Override
      public Object then(Task task) {
        try {
          return callable.call();
        } catch (Throwable t) {
          // Checked exceptions from the callable propagate unwrapped.
          throw BackgroundTaskQueue.<RuntimeException>sneakyThrow(t);
        }
      }
    };
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
