package app.core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.commons.entity.geocoder.LatLng
import core.MapComponent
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

    /** The activity that the map belongs to from now on (it is recreated on restarts); a ready map tells onMapReady again. */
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

    /** The listener told of the map's readiness and of the locations the user taps (null: none). */
    fun setListener(listener: MapComponent.StateListener?)

    /** Applies the map's state (its type) again, e.g. when the screen comes back. */
    fun refresh()

    /** Hides the map while it loads and shows it again once loaded. */
    fun updateLoadingState(loading: Boolean)

    /** Pops up the menu of map types under the view; the chosen type is applied. */
    fun openMapTypeMenu(anchor: View)

    /**
     * Draws an area: a circle of radius metres around the point in the colour, with the pin and
     * the label (and the snippet under it) at its centre.
     */
    fun addArea(lat: Double, lng: Double, radius: Int, pin: Drawable?, color: Int, label: String?, snippet: String?): MapMarker

    /** Moves the camera so that the whole area drawn by addArea is seen. */
    fun showArea(area: MapMarker)

    /**
     * Draws a route: the area of each checkpoint that has a location, and the line through the
     * points of the route when they are known (null: the checkpoints alone).
     */
    fun addRoute(checkpoints: List<TaskEntry>, points: List<LatLng>?, color: Int, pin: Drawable?): MapOverlay

    /**
     * As addRoute, with the checkpoint at selectedIndex in the colour and pin, and the other
     * checkpoints in the grey ones.
     */
    fun drawCheckpoints(
        checkpoints: List<TaskEntry>,
        points: List<LatLng>?,
        color: Int,
        pin: Drawable?,
        selectedIndex: Int,
        greyPin: Drawable?,
        greyColor: Int
    ): MapOverlay

    /** Moves the camera to the overlay again after it was drawn (null: nothing to show). */
    fun refreshOverlay(overlay: MapOverlay?)

    companion object {
        /** Colour of tracks drawn without a colour of their own (the blue of trackers without a group). */
        const val DEFAULT_TRACK_COLOR: Int = 0xFF27A7E1.toInt()

        /** Zoom level of showLocation. */
        const val LOCATION_ZOOM: Float = 15f
    }
}
