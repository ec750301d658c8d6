package core

import android.os.SystemClock
import android.view.View

/**
 * Click listener that takes one click at a time: clicks within 500 ms of the last handled one
 * are dropped, so a double tap does not run the action twice.
 */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 500) {
            lastClick = now
            action(v)
        }
    }
}
