/*
 * Declares work that runs on a Looper: posting it, sending it after a delay, posting it under a
 * token and scheduling it for idle time, plus checking for and removing pending messages by int
 * id.
 */
package app.core;

import android.os.Looper;

/** Posts and schedules messages and callbacks on a {@link Looper}. */
public interface MessageScheduler {
    boolean post(Runnable work);
    boolean hasMessages(int task);
    boolean hasCallbacks(int task);
    void removeMessages(int task);
    boolean sendDelayed(int task, long delay);
    Task schedule(int taskId, int repeat, int delay);
    Task postWithToken(int flags, Object evt);
    void removeCallbacksToken(Object key);
    Task scheduleIdle(int task);
    Looper getLooper();
    boolean cancel(Task worker);
    interface Task {
        void run();
    }
}
