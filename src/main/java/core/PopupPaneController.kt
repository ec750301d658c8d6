package core

/**
 * A pane of the map screen that an options-menu action toggles (tracks, unread events, event
 * history). MapActivity keeps one per action and shows at most one at a time.
 */
interface PopupPaneController {

    /** True while the pane is the one the map screen shows. */
    val isVisible: Boolean

    /** Looks up the pane's views once, after the activity's content view is set. */
    fun setup()

    /** Shows the pane; showAnimation false switches to it without the flip animation. */
    fun show(showAnimation: Boolean)

    /** Drops what the pane has loaded, e.g. when another tracker is selected. */
    fun reset()

    /** Reloads the pane's data while it is visible. */
    fun refresh()
}
