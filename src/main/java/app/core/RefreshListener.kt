package app.core

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Reloads a list on a pull-to-refresh; the listener ends the refresh indicator when done.
 */
interface RefreshListener {
    fun refresh(swipeRefresh: SwipeRefreshLayout)
}
