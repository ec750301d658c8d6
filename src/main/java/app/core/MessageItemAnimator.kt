package app.core

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates added and removed chat messages; a changed message (e.g. its delivery state) is
 * redrawn in place without the cross-fade.
 */
class MessageItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
