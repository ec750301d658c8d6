package app.core

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second click within half a second (double taps). */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 500L) {
            lastClick = now
            action(v)
        }
    }
}
