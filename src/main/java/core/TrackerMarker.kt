package core

import app.core.MapMarker
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint

/**
 * A tracker's marker on the map: its position from the last state, its label, its group colour,
 * and for LBS fixes the last GPS point.
 */
interface TrackerMarker : MapMarker {

    /** The group colour the marker was made with (it is not changed in place). */
    fun color(): Int

    /** Moves the marker to the state's location. */
    fun update(state: SourceState?)

    /** Shows the tracker's last exact GPS point beside its LBS position. */
    fun updateLastGpsPoint(point: TrackPoint?)

    fun updateLabel(label: String?, labelsEnabled: Boolean)

    fun show()

    fun hide()

    fun hideLabel()
}
