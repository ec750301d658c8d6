/*
 * Lazily yields the view itself first, then every descendant if it is a ViewGroup.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

fun View.viewDescendants(): Sequence<View> = sequence {
    yield(this@viewDescendants)
    if (this@viewDescendants is ViewGroup) {
        yieldAll(this@viewDescendants.descendants)
    }
}
