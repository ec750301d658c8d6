package core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import app.core.MapController
import app.core.MapOverlay
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskLocation
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.android.commons.map.MapType
import com.elralix.xgps.client.app.R

/**
 * Base of the map providers: holds the activity, the listener told when the map is ready, and
 * the legal notice view that a provider fills with its attribution; also the state listener told
 * of taps, the map type and its menu, and the checkpoints of a route as they are to be drawn.
 */
abstract class MapComponent(
    activity: Activity,
    protected val listener: Listener?,
    protected val legalNotice: TextView?
) : MapController {

    interface Listener {
        /** The map can draw now: markers and tracks may be added. */
        fun onMapReady()
    }

    /** A screen that places things by tapping the map; it is also told when the map is ready. */
    interface StateListener : Listener {
        /** The user has tapped the map at the location. */
        fun onLocationSelected(location: LatLng)

        /** The user has long-pressed the map at the location. */
        fun onLocationPicked(location: LatLng)
    }

    /** One checkpoint of a route as it is drawn: its area, pin and colour. */
    class CheckpointArea(
        val entry: TaskEntry,
        val lat: Double,
        val lng: Double,
        val radius: Int,
        val pin: Drawable?,
        val color: Int,
        val label: String?
    )

    protected var activity: Activity = activity
        private set

    protected var ready = false

    protected var started = false

    protected var resumed = false

    protected var stateListener: StateListener? = null

    /** The type of map shown; the map type menu changes it. */
    var mapType: MapType = MapType.google
        protected set

    /** True while the map is hidden as loading (see updateLoadingState). */
    var loading = false
        protected set

    /** The types the map type menu offers. */
    protected val mapTypes: List<MapType> = listOf(MapType.google, MapType.satellite, MapType.hybrid, MapType.terrain)

    override fun isReady(): Boolean = ready

    override fun create(savedInstanceState: Bundle?, rootView: View) {
    }

    override fun start() {
        started = true
    }

    override fun resume() {
        resumed = true
    }

    override fun pause() {
        resumed = false
    }

    override fun bindActivity(activity: Activity) {
        this.activity = activity
        // A map that is ready already tells the listeners again: the screen's loads start there.
        if (ready) onReady()
    }

    override fun setupMenu(menu: Menu) {
    }

    override fun setListener(listener: StateListener?) {
        stateListener = listener
    }

    override fun refresh() {
        if (ready) applyMapType(mapType)
    }

    override fun updateLoadingState(loading: Boolean) {
        this.loading = loading
    }

    override fun openMapTypeMenu(anchor: View) {
        val popup = PopupMenu(activity, anchor)
        popup.menuInflater.inflate(R.menu.map_type_menu, popup.menu)
        // One item a type, its id the index in mapTypes; the current type is checked.
        for ((index, type) in mapTypes.withIndex()) {
            popup.menu.add(0, index, index, type.name).isChecked = type == mapType
        }
        popup.menu.setGroupCheckable(0, true, true)
        popup.setOnMenuItemClickListener { item ->
            applyMapType(mapTypes[item.itemId])
            true
        }
        popup.show()
    }

    /** Shows the map as the type; the provider changes what it draws first. */
    protected open fun applyMapType(type: MapType) {
        mapType = type
    }

    override fun addRoute(checkpoints: List<TaskEntry>, points: List<LatLng>?, color: Int, pin: Drawable?): MapOverlay {
        // No checkpoint is selected: all are drawn in the route's colour and pin.
        return drawCheckpoints(checkpoints, points, color, pin, -1, pin, color)
    }

    override fun refreshOverlay(overlay: MapOverlay?) {
        if (overlay != null) showOverlay(overlay)
    }

    /** The checkpoints that have a location, the one at selectedIndex in colour and pin, the others grey. */
    protected fun checkpointAreas(
        checkpoints: List<TaskEntry>,
        color: Int,
        pin: Drawable?,
        selectedIndex: Int,
        greyPin: Drawable?,
        greyColor: Int
    ): List<CheckpointArea> {
        val areas = ArrayList<CheckpointArea>()
        for ((index, entry) in checkpoints.withIndex()) {
            val location = entry.location ?: continue
            val selected = index == selectedIndex
            areas.add(CheckpointArea(entry, location.lat, location.lng,
                location.radius ?: TaskLocation.DEFAULT_RADIUS,
                if (selected) pin else greyPin, if (selected) color else greyColor, entry.label))
        }
        return areas
    }

    /** Marks the map ready and tells the listeners. */
    protected fun onReady() {
        ready = true
        listener?.onMapReady()
        stateListener?.let { if (it !== listener) it.onMapReady() }
    }

    /** A tap on the map selects the location. */
    protected fun onMapClick(location: LatLng) {
        stateListener?.onLocationSelected(location)
    }

    /** A long press on the map picks the location. */
    protected fun onMapLongClick(location: LatLng) {
        stateListener?.onLocationPicked(location)
    }
}
