package app.core

import android.view.View
import com.elralix.android.client.app.entity.tracker.TrackerInfo

/**
 * Told when the user picks a tracker in a tracker list.
 */
interface TrackerSelectionListener {
    fun onTrackerSelected(tracker: TrackerInfo?, view: View)
}
