package app.core

import com.elralix.android.client.app.entity.tracker.TrackPoint

/**
 * A track drawn on the map: its line through the points, in one colour.
 */
interface TrackOverlay : MapOverlay {
    val points: List<TrackPoint>
    val color: Int
}
