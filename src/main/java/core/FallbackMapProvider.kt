package core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import app.core.MapController
import app.core.MapMarker
import app.core.MapOverlay
import app.core.TrackOverlay
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.commons.entity.geocoder.LatLng

/**
 * The stand-in renderer, used where no map library can draw (no Google Play services, e.g. under
 * Robolectric). It draws nothing; it keeps what it is told — tracker markers, track lines, task
 * areas, routes, the camera position, the map type — in memory, where a run or a test can read
 * them. tap and longPress stand for the user's touches on the map.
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

    /** The areas (addArea) on the map, removed ones dropped. */
    val areas = mutableListOf<Area>()

    /** The routes (addRoute, drawCheckpoints) on the map, removed ones dropped. */
    val routes = mutableListOf<Route>()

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

    /** The user taps the map at the point (ignored until the map is ready). */
    fun tap(lat: Double, lng: Double) {
        if (ready) onMapClick(LatLng(lat, lng))
    }

    /** The user long-presses the map at the point (ignored until the map is ready). */
    fun longPress(lat: Double, lng: Double) {
        if (ready) onMapLongClick(LatLng(lat, lng))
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
        when (overlay) {
            is TrackOverlay -> centerOnPoints(overlay.points.map { LatLng(it.lat, it.lng) })
            is Route -> centerOnPoints(overlay.checkpoints.map { LatLng(it.lat, it.lng) } + overlay.points)
        }
    }

    private fun centerOnPoints(points: List<LatLng>) {
        if (points.isEmpty()) return
        cameraLat = (points.minOf { it.lat } + points.maxOf { it.lat }) / 2
        cameraLng = (points.minOf { it.lng } + points.maxOf { it.lng }) / 2
    }

    override fun addArea(lat: Double, lng: Double, radius: Int, pin: Drawable?, color: Int, label: String?, snippet: String?): MapMarker {
        val area = Area(lat, lng, radius, pin, color, label, snippet)
        areas.add(area)
        return area
    }

    override fun showArea(area: MapMarker) {
        if (area !is Area) return
        cameraLat = area.lat
        cameraLng = area.lng
    }

    override fun drawCheckpoints(
        checkpoints: List<TaskEntry>,
        points: List<LatLng>?,
        color: Int,
        pin: Drawable?,
        selectedIndex: Int,
        greyPin: Drawable?,
        greyColor: Int
    ): MapOverlay {
        val route = Route(checkpointAreas(checkpoints, color, pin, selectedIndex, greyPin, greyColor),
            points?.toList() ?: emptyList(), color)
        routes.add(route)
        return route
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

    /** A task area as the map would draw it: a circle of radius metres with the pin and label. */
    inner class Area(
        val lat: Double,
        val lng: Double,
        val radius: Int,
        val pin: Drawable?,
        val color: Int,
        val label: String?,
        val snippet: String?
    ) : MapMarker {
        override fun remove() {
            areas.remove(this)
        }
    }

    /** A route as the map would draw it: the checkpoints' areas and the line through the points. */
    inner class Route(
        val checkpoints: List<MapComponent.CheckpointArea>,
        val points: List<LatLng>,
        val color: Int
    ) : MapOverlay {
        override fun remove() {
            routes.remove(this)
        }
    }
}
