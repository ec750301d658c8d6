@file:JvmName("ClickUtils")

package app.core

import android.os.SystemClock
import android.view.View

// Debounced click listener: a click that comes within `interval` ms of the last handled one is
// ignored, so a double tap does not run the action twice.
@JvmOverloads
fun View.click(interval: Long = 500L, action: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClick = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick < interval) {
                return
            }
            lastClick = now
            action(v)
        }
    })
}
