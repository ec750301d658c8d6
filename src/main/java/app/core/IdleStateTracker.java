/*
 * Tracks whether updates have gone quiet. reset marks the state active and restarts a one-shot
 * timer on the Handler; if no later reset comes before it fires, the state turns idle. The
 * listener hears only real state changes, and only while enabled. The enabled flag and delay come
 * from the options at construction.
 */
package app.core;

import android.os.Handler;

import com.mapbox.mapboxsdk.location.LocationComponentOptions;

class IdleStateTracker {
    private final LocationListener2 listener;
    private final Handler handler;
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            IdleStateTracker.this.setIdle(true);
        }
    };
    private boolean idle = true;
    private boolean enabled;
    private long delayMs;

    IdleStateTracker(LocationListener2 locationListener2, LocationComponentOptions locationComponentOptions) {
        this.listener = locationListener2;
        // The no-argument Handler binds to the constructing thread's Looper, so the idle callback
        // runs on that thread.
        this.handler = new Handler();
        this.enabled = locationComponentOptions.u();
        this.delayMs = locationComponentOptions.Y();
    }

    private void restartTimer() {
        // Clearing the callbacks first keeps at most one pending timer, so repeated resets push
        // the idle moment back instead of stacking.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(this.idleRunnable, this.delayMs);
    }

    private void setIdle(boolean idle) {
        if (idle != this.idle) {
            this.idle = idle;
            if (this.enabled) {
                this.listener.onIdleStateChanged(idle);
            }
        }
    }

    void onResume() {
        if (!this.idle) {
            restartTimer();
        }
    }

    void stopTimer() {
        this.handler.removeCallbacksAndMessages(null);
    }

    void setDelay(long delayMs) {
        this.delayMs = delayMs;
        restartTimer();
    }

    void setEnabled(boolean enabled) {
        if (enabled) {
            // Re-applying the current state does nothing, because setIdle acts only on a change.
            setIdle(this.idle);
        } else if (this.enabled) {
            stopTimer();
            // Disabling cancels the timer and reports non-idle once; the flag is stored only after
            // this check.
            this.listener.onIdleStateChanged(false);
        }
        this.enabled = enabled;
    }

    void reset() {
        setIdle(false);
        restartTimer();
    }
}
