package app.core

import android.view.View

/**
 * Click on a checkpoint row (or on its remove button) at an adapter position.
 */
interface CheckpointItemListener {
    fun onItemClick(view: View, position: Int)
}
