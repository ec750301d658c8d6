/*
 * Runs TaskExecutor work. Disk tasks go to a fixed pool of four threads. isMainThread compares the
 * current thread with the main looper's thread. Posts go through a main-looper Handler that is
 * built on the first post, with double-checked locking on lock and the volatile mainHandler so
 * only one is built even when threads race.
 */
package app.core;

import androidx.arch.core.executor.TaskExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors extends TaskExecutor {

    private final Object lock = new Object();
    /**
     * Each pool thread is named from a counter starting at 0, so the four threads are named
     * arch_disk_io_0 through arch_disk_io_3.
     */
    private final ExecutorService diskIo = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread ret = new Thread(r);
            ret.setName("arch_disk_io_" + this.counter.getAndIncrement());
            return ret;
        }
    });

    private volatile Handler mainHandler;

    private static abstract class HandlerFactory {
        public static Handler newHandler(Looper looper) {
            // createAsync makes a handler whose posted messages are asynchronous, so looper
            // synchronization barriers do not hold them back.
            return Handler.createAsync(looper);
        }
    }

    private static Handler createMainHandler(Looper looper) {
        return HandlerFactory.newHandler(looper);
    }

    @Override
    public void executeOnDiskIO(Runnable command) {
        this.diskIo.execute(command);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        if (this.mainHandler == null) {
            synchronized (this.lock) {
                if (this.mainHandler == null) {
                    this.mainHandler = createMainHandler(Looper.getMainLooper());
                }
            }
        }
        this.mainHandler.post(runnable);
    }
}
