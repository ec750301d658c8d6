/*
 * Implements MapComponent on Google Maps: create puts a SupportMapFragment into the map container,
 * and initMap then waits for the GoogleMap and hooks camera, click and long-click events before
 * calling onReady. Until that map arrives, drawing calls do nothing, return null, or return
 * handles with no shapes. Each drawn item comes back as a handle (area, route, track, tracker
 * marker) that holds the circles, markers and polylines it created, so remove takes exactly those
 * off the map. Tracks, routes and areas are framed with newLatLngBounds and a padding of 48
 * pixels.
 */
package com.elralix.android.client.app.map.google

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.core.MapController
import app.core.MapHelper
import app.core.MapMarker
import app.core.MapOverlay
import app.core.TrackOverlay
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.android.commons.map.MapType
import com.elralix.xgps.client.app.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import core.MapComponent
import core.MapInteractions
import core.TrackerMarker

/**
 * The map drawn by Google Maps (Play services), in a SupportMapFragment placed in the activity's
 * map container.
 */
class GoogleMapProvider(
    activity: Activity,
    listener: MapComponent.Listener?,
    legalNotice: TextView?
) : MapComponent(activity, listener, legalNotice) {

    private var fragment: SupportMapFragment? = null
    /**
     * Set only in the getMapAsync callback and null until then; every drawing method checks it
     * first.
     */
    private var map: GoogleMap? = null
    private var mapListener: MapInteractions.Listener? = null

    /** The listener told when the user moves the camera by a gesture. */
    fun setMapListener(listener: MapInteractions.Listener?) {
        mapListener = listener
    }

    /**
     * Must run before initMap, which does nothing while fragment is null; the activity has to be a
     * FragmentActivity or the cast throws. commitNow adds the new fragment synchronously, so it
     * can be used at once.
     */
    override fun create(savedInstanceState: Bundle?, rootView: View) {
        val fm = (activity as FragmentActivity).supportFragmentManager
        // A fragment restored with the activity state is reused.
        fragment = fm.findFragmentById(R.id.mapFragmentContainer) as SupportMapFragment?
        if (fragment == null) {
            val f = SupportMapFragment.newInstance()
            fm.beginTransaction().replace(R.id.mapFragmentContainer, f).commitNow()
            fragment = f
        }
    }

    override fun initMap() {
        // The callback runs later on the main thread; only then does map become non-null and
        // onReady fire, so drawing requested before onReady is dropped or yields empty handles.
        fragment?.getMapAsync { googleMap ->
            map = googleMap
            googleMap.setOnCameraMoveStartedListener { reason ->
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    mapListener?.onMapMovedByUser()
                }
            }
            // The tapped Google LatLng is turned into the commons LatLng before it reaches the
            // MapComponent handlers.
            googleMap.setOnMapClickListener { onMapClick(LatLng(it.latitude, it.longitude)) }
            googleMap.setOnMapLongClickListener { onMapLongClick(LatLng(it.latitude, it.longitude)) }
            onReady()
        }
    }

    /**
     * Enabling the own-position layer needs a location permission at runtime; the lint warning is
     * suppressed because a SecurityException is caught below.
     */
    @SuppressLint("MissingPermission")
    override fun setMyLocationEnabled(enabled: Boolean) {
        try {
            map?.isMyLocationEnabled = enabled
        } catch (e: SecurityException) {
            // Without the location permission the map shows no own position.
        }
    }

    /**
     * Needs a ready map and a GPS location in state; otherwise nothing is added and null is
     * returned.
     */
    override fun addTrackerMarker(state: SourceState?, trackerId: Int, label: String?, color: Int): TrackerMarker? {
        val googleMap = map ?: return null
        val location = state?.gps?.location ?: return null
        // Default markers take only a hue, so the colour is reduced to its HSV hue in degrees:
        // 0xFFFF0000 (red) gives 0, 0xFF0000FF (blue) gives 240; saturation and brightness are
        // lost.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val marker = googleMap.addMarker(
            MarkerOptions()
                .position(MapHelper.toLatLng(location))
                .title(label)
                .icon(BitmapDescriptorFactory.defaultMarker(hsv[0]))
        ) ?: return null
        // The handle keeps the map so it can later add its own last-GPS marker.
        return GoogleTrackerMarker(googleMap, marker, color)
    }

    /**
     * Pans at the current zoom; showLocation below also zooms to MapController.LOCATION_ZOOM.
     */
    override fun centerOn(location: TrackerLocation) {
        map?.animateCamera(CameraUpdateFactory.newLatLng(MapHelper.toLatLng(location)))
    }

    override fun showLocation(location: TrackerLocation) {
        map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(MapHelper.toLatLng(location), MapController.LOCATION_ZOOM)
        )
    }

    /**
     * Before the map is ready the handle still carries the points and colour but no line, so
     * showOverlay can frame it and remove has nothing to take off.
     */
    override fun drawTrack(points: List<TrackPoint>, track: TrackInfo, color: Int): TrackOverlay {
        val line = map?.addPolyline(
            PolylineOptions().addAll(points.map { MapHelper.toLatLng(it) }).color(color)
        )
        return GoogleTrack(points, color, line)
    }

    /**
     * A route is framed by the bounds computed when it was drawn, any other TrackOverlay by the
     * box of its points; other overlays and empty tracks leave the camera where it is.
     */
    override fun showOverlay(overlay: MapOverlay) {
        if (overlay is GoogleRoute) {
            // bounds is null for a route with no checkpoints and no line, and then the camera does
            // not move.
            overlay.bounds?.let { map?.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 48)) }
            return
        }
        val points = (overlay as? TrackOverlay)?.points ?: return
        if (points.isEmpty()) return
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(MapHelper.boundsOf(points), 48))
    }

    override fun applyMapType(type: MapType) {
        // The base class is told first; the Google map then gets the matching constant, or nothing
        // changes while map is null.
        super.applyMapType(type)
        map?.mapType = when (type) {
            MapType.satellite -> GoogleMap.MAP_TYPE_SATELLITE
            MapType.hybrid -> GoogleMap.MAP_TYPE_HYBRID
            // Every other type, the default included, shows the normal road map.
            MapType.terrain -> GoogleMap.MAP_TYPE_TERRAIN
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
    }

    override fun updateLoadingState(loading: Boolean) {
        super.updateLoadingState(loading)
        // INVISIBLE hides the map while it keeps its place in the layout; before the fragment has
        // a view nothing changes.
        fragment?.view?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    override fun addArea(lat: Double, lng: Double, radius: Int, pin: Drawable?, color: Int, label: String?, snippet: String?): MapMarker {
        // Without a map the handle keeps centre and radius but no shapes, so showArea can still
        // frame it and remove does nothing.
        val googleMap = map ?: return GoogleArea(lat, lng, radius, emptyList(), emptyList())
        val circle = googleMap.addCircle(areaCircle(lat, lng, radius, color))
        val marker = googleMap.addMarker(areaPin(lat, lng, pin, label).snippet(snippet))
        // addMarker's result is nullable in Kotlin, so a marker that was not created is left out
        // of the list.
        return GoogleArea(lat, lng, radius, listOf(circle), listOfNotNull(marker))
    }

    override fun showArea(area: MapMarker) {
        if (area !is GoogleArea) return
        // Frames the box that MapHelper.areaBounds gives for the area's centre and radius.
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(MapHelper.areaBounds(area.lat, area.lng, area.radius), 48))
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
        // Each area's position, radius, colour, pin and label come from checkpointAreas and are
        // drawn below as given.
        val areas = checkpointAreas(checkpoints, color, pin, selectedIndex, greyPin, greyColor)
        val linePoints = points?.map { MapHelper.toLatLng(it) } ?: emptyList()
        // The camera box holds every checkpoint's circle and the route line.
        val builder = LatLngBounds.Builder()
        for (area in areas) {
            val box = MapHelper.areaBounds(area.lat, area.lng, area.radius)
            builder.include(box.southwest).include(box.northeast)
        }
        for (point in linePoints) builder.include(point)
        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so an
        // empty route gets null bounds instead.
        val bounds = if (areas.isEmpty() && linePoints.isEmpty()) null else builder.build()

        // Bounds are worked out before the map check, so a route drawn too early still carries
        // them for showOverlay.
        val googleMap = map ?: return GoogleRoute(emptyList(), emptyList(), null, bounds)
        val circles = areas.map { googleMap.addCircle(areaCircle(it.lat, it.lng, it.radius, it.color)) }
        val markers = areas.mapNotNull { googleMap.addMarker(areaPin(it.lat, it.lng, it.pin, it.label)) }
        val line = if (linePoints.isEmpty()) null
        else googleMap.addPolyline(PolylineOptions().addAll(linePoints).color(opaque(color)))
        return GoogleRoute(circles, markers, line, bounds)
    }

    /** The circle of an area: filled in the colour, outlined in it without transparency. */
    private fun areaCircle(lat: Double, lng: Double, radius: Int, color: Int): CircleOptions =
        CircleOptions()
            .center(com.google.android.gms.maps.model.LatLng(lat, lng))
            .radius(radius.toDouble())
            .fillColor(color)
            .strokeColor(opaque(color))

    /** The pin of an area at its centre, titled with the label (the default marker without a pin). */
    private fun areaPin(lat: Double, lng: Double, pin: Drawable?, label: String?): MarkerOptions =
        MarkerOptions()
            .position(com.google.android.gms.maps.model.LatLng(lat, lng))
            .title(label)
            .icon(pin?.let { iconOf(it) })

    /**
     * ORs in full alpha and keeps the RGB bits, e.g. 0x3300FF00 becomes 0xFF00FF00; toInt keeps
     * the bit pattern of the Long literal.
     */
    private fun opaque(color: Int): Int = color or 0xFF000000.toInt()

    /**
     * Renders the drawable into a bitmap of its own size, because marker icons take bitmaps.
     */
    private fun iconOf(drawable: Drawable): BitmapDescriptor {
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such a drawable is drawn into a 1x1 bitmap.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Keeps centre and radius for showArea and the drawn circle and pin for remove; both lists are
     * empty when drawn before the map was ready.
     */
    private class GoogleArea(
        val lat: Double,
        val lng: Double,
        val radius: Int,
        private val circles: List<Circle>,
        private val markers: List<Marker>
    ) : MapMarker {
        override fun remove() {
            circles.forEach { it.remove() }
            markers.forEach { it.remove() }
        }
    }

    /**
     * Holds every shape of a checkpoint route so remove clears them together; bounds is what
     * showOverlay frames.
     */
    private class GoogleRoute(
        private val circles: List<Circle>,
        private val markers: List<Marker>,
        private val line: Polyline?,
        val bounds: LatLngBounds?
    ) : MapOverlay {
        override fun remove() {
            circles.forEach { it.remove() }
            markers.forEach { it.remove() }
            line?.remove()
        }
    }

    /**
     * points and color stay readable after drawing; line is null when the map was not ready.
     */
    private class GoogleTrack(
        override val points: List<TrackPoint>,
        override val color: Int,
        private val line: Polyline?
    ) : TrackOverlay {
        override fun remove() {
            line?.remove()
        }
    }

    /**
     * Moves one tracker marker as states arrive and keeps at most one half-transparent marker at
     * the last GPS point.
     */
    private class GoogleTrackerMarker(
        private val map: GoogleMap,
        private val marker: Marker,
        private val color: Int
    ) : TrackerMarker {
        private var lastGpsMarker: Marker? = null

        override fun color(): Int = color

        override fun update(state: SourceState?) {
            // A state without a GPS location leaves the marker where it was.
            val location = state?.gps?.location ?: return
            marker.position = MapHelper.toLatLng(location)
        }

        override fun updateLastGpsPoint(point: TrackPoint?) {
            // The previous last-GPS marker is removed before a new one is added, so there is never
            // more than one; a null point only clears it.
            lastGpsMarker?.remove()
            lastGpsMarker = point?.let {
                map.addMarker(MarkerOptions().position(MapHelper.toLatLng(it)).alpha(0.5f))
            }
        }

        override fun updateLabel(label: String?, labelsEnabled: Boolean) {
            marker.title = label
            // The info window shows the title, so the label is visible only while labels are
            // enabled.
            if (labelsEnabled) marker.showInfoWindow() else marker.hideInfoWindow()
        }

        override fun show() {
            marker.isVisible = true
            lastGpsMarker?.isVisible = true
            // show always opens the info window, whatever labelsEnabled was at the last
            // updateLabel.
            marker.showInfoWindow()
        }

        override fun hide() {
            marker.isVisible = false
            lastGpsMarker?.isVisible = false
        }

        override fun hideLabel() {
            marker.hideInfoWindow()
        }

        override fun remove() {
            marker.remove()
            lastGpsMarker?.remove()
        }
    }
}
