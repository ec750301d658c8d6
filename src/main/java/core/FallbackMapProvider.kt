package core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import app.core.MapController
import app.core.MapOverlay
import app.core.TrackOverlay
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation

/**
 * The stand-in renderer, used where no map library can draw (no Google Play services, e.g. under
 * Robolectric). It draws nothing; it keeps what it is told — tracker markers, track lines, the
 * camera position — in memory, where a run or a test can read them.
 */
class FallbackMapProvider(
    activity: Activity,
    listener: MapComponent.Listener?,
    legalNotice: TextView?
) : MapComponent(activity, listener, legalNotice) {

    /** The markers on the map, removed ones dropped. */
    val markers = mutableListOf<Marker>()

    /** The tracks on the map, removed ones dropped. */
    val tracks = mutableListOf<Track>()

    var cameraLat: Double? = null
        private set
    var cameraLng: Double? = null
        private set
    var cameraZoom: Float? = null
        private set

    var myLocationEnabled = false
        private set

    override fun initMap() {
        // Ready on the next main-loop turn, as a real map reports readiness asynchronously.
        Handler(Looper.getMainLooper()).post { onReady() }
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
    }

    override fun addTrackerMarker(state: SourceState?, trackerId: Int, label: String?, color: Int): TrackerMarker? {
        val location = state?.gps?.location ?: return null
        val marker = Marker(trackerId, label, color, location.lat, location.lng)
        markers.add(marker)
        return marker
    }

    override fun centerOn(location: TrackerLocation) {
        cameraLat = location.lat
        cameraLng = location.lng
    }

    override fun showLocation(location: TrackerLocation) {
        centerOn(location)
        cameraZoom = MapController.LOCATION_ZOOM
    }

    override fun drawTrack(points: List<TrackPoint>, track: TrackInfo, color: Int): TrackOverlay {
        val overlay = Track(points.toList(), color)
        tracks.add(overlay)
        return overlay
    }

    override fun showOverlay(overlay: MapOverlay) {
        // The camera goes to the middle of the overlay's points.
        val points = (overlay as? TrackOverlay)?.points ?: return
        if (points.isEmpty()) return
        cameraLat = (points.minOf { it.lat } + points.maxOf { it.lat }) / 2
        cameraLng = (points.minOf { it.lng } + points.maxOf { it.lng }) / 2
    }

    /** A marker as the map would show it. */
    inner class Marker(
        val trackerId: Int,
        var label: String?,
        private val color: Int,
        var lat: Double,
        var lng: Double
    ) : TrackerMarker {
        var visible = true
            private set
        var labelVisible = true
            private set
        var lastGpsPoint: TrackPoint? = null
            private set

        override fun color(): Int = color

        override fun update(state: SourceState?) {
            val location = state?.gps?.location ?: return
            lat = location.lat
            lng = location.lng
        }

        override fun updateLastGpsPoint(point: TrackPoint?) {
            lastGpsPoint = point
        }

        override fun updateLabel(label: String?, labelsEnabled: Boolean) {
            this.label = label
            labelVisible = labelsEnabled
        }

        override fun show() {
            visible = true
            labelVisible = true
        }

        override fun hide() {
            visible = false
        }

        override fun hideLabel() {
            labelVisible = false
        }

        override fun remove() {
            markers.remove(this)
        }
    }

    /** A track line as the map would draw it. */
    inner class Track(override val points: List<TrackPoint>, override val color: Int) : TrackOverlay {
        override fun remove() {
            tracks.remove(this)
        }
    }
}
