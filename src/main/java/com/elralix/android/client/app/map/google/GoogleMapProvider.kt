package com.elralix.android.client.app.map.google

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.core.MapController
import app.core.MapHelper
import app.core.MapOverlay
import app.core.TrackOverlay
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.xgps.client.app.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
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
    private var map: GoogleMap? = null
    private var mapListener: MapInteractions.Listener? = null

    /** The listener told when the user moves the camera by a gesture. */
    fun setMapListener(listener: MapInteractions.Listener?) {
        mapListener = listener
    }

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
        fragment?.getMapAsync { googleMap ->
            map = googleMap
            googleMap.setOnCameraMoveStartedListener { reason ->
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    mapListener?.onMapMovedByUser()
                }
            }
            onReady()
        }
    }

    @SuppressLint("MissingPermission")
    override fun setMyLocationEnabled(enabled: Boolean) {
        try {
            map?.isMyLocationEnabled = enabled
        } catch (e: SecurityException) {
            // Without the location permission the map shows no own position.
        }
    }

    override fun addTrackerMarker(state: SourceState?, trackerId: Int, label: String?, color: Int): TrackerMarker? {
        val googleMap = map ?: return null
        val location = state?.gps?.location ?: return null
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val marker = googleMap.addMarker(
            MarkerOptions()
                .position(MapHelper.toLatLng(location))
                .title(label)
                .icon(BitmapDescriptorFactory.defaultMarker(hsv[0]))
        ) ?: return null
        return GoogleTrackerMarker(googleMap, marker, color)
    }

    override fun centerOn(location: TrackerLocation) {
        map?.animateCamera(CameraUpdateFactory.newLatLng(MapHelper.toLatLng(location)))
    }

    override fun showLocation(location: TrackerLocation) {
        map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(MapHelper.toLatLng(location), MapController.LOCATION_ZOOM)
        )
    }

    override fun drawTrack(points: List<TrackPoint>, track: TrackInfo, color: Int): TrackOverlay {
        val line = map?.addPolyline(
            PolylineOptions().addAll(points.map { MapHelper.toLatLng(it) }).color(color)
        )
        return GoogleTrack(points, color, line)
    }

    override fun showOverlay(overlay: MapOverlay) {
        val points = (overlay as? TrackOverlay)?.points ?: return
        if (points.isEmpty()) return
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(MapHelper.boundsOf(points), 48))
    }

    private class GoogleTrack(
        override val points: List<TrackPoint>,
        override val color: Int,
        private val line: Polyline?
    ) : TrackOverlay {
        override fun remove() {
            line?.remove()
        }
    }

    private class GoogleTrackerMarker(
        private val map: GoogleMap,
        private val marker: Marker,
        private val color: Int
    ) : TrackerMarker {
        private var lastGpsMarker: Marker? = null

        override fun color(): Int = color

        override fun update(state: SourceState?) {
            val location = state?.gps?.location ?: return
            marker.position = MapHelper.toLatLng(location)
        }

        override fun updateLastGpsPoint(point: TrackPoint?) {
            lastGpsMarker?.remove()
            lastGpsMarker = point?.let {
                map.addMarker(MarkerOptions().position(MapHelper.toLatLng(it)).alpha(0.5f))
            }
        }

        override fun updateLabel(label: String?, labelsEnabled: Boolean) {
            marker.title = label
            if (labelsEnabled) marker.showInfoWindow() else marker.hideInfoWindow()
        }

        override fun show() {
            marker.isVisible = true
            lastGpsMarker?.isVisible = true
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
