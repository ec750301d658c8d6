package app.core

import android.widget.PopupMenu

/**
 * Prepares a card's options menu before it is shown; returns false when no item is left.
 */
interface PopupMenuCallback {
    fun onPrepareMenu(popupMenu: PopupMenu): Boolean
}
