package app.core

import android.view.View

/** A click listener that ignores a second click within half a second (double taps). */
fun View.setOnSingleClickListener(action: (View) -> Unit) = click(500L, action)
