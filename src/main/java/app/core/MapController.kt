package app.core

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.View
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import core.TrackerMarker

/**
 * What the screens ask of the map: its lifecycle, tracker markers, track lines and the camera.
 * The provider in use (core.MapComponent: the Google map, or the fallback) implements it.
 */
interface MapController {

    /** Builds the map's views inside rootView. */
    fun create(savedInstanceState: Bundle?, rootView: View)

    /** Starts loading the map; the listener's onMapReady follows once it can draw. */
    fun initMap()

    fun isReady(): Boolean

    fun start()

    fun resume()

    fun pause()

    /** The activity that the map belongs to from now on (it is recreated on restarts). */
    fun bindActivity(activity: Activity)

    /** Adds the provider's own items (e.g. map type) to the options menu. */
    fun setupMenu(menu: Menu)

    fun setMyLocationEnabled(enabled: Boolean)

    /** A marker for the tracker at the state's location, or null when it has none. */
    fun addTrackerMarker(state: SourceState?, trackerId: Int, label: String?, color: Int): TrackerMarker?

    /** Moves the camera to the location, keeping the zoom. */
    fun centerOn(location: TrackerLocation)

    /** Moves the camera to the location and zooms in on it. */
    fun showLocation(location: TrackerLocation)

    /** Draws the track through the points in the colour. */
    fun drawTrack(points: List<TrackPoint>, track: TrackInfo, color: Int): TrackOverlay

    /** Moves the camera so that the whole overlay is seen. */
    fun showOverlay(overlay: MapOverlay)

    companion object {
        /** Colour of tracks drawn without a colour of their own (the blue of trackers without a group). */
        const val DEFAULT_TRACK_COLOR: Int = 0xFF27A7E1.toInt()

        /** Zoom level of showLocation. */
        const val LOCATION_ZOOM: Float = 15f
    }
}
