package app.core

import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.elralix.android.commons.entity.geocoder.LatLng as GeoLatLng

/**
 * Conversions between the app's locations and the map library's coordinates.
 */
object MapHelper {

    /** Metres in one degree of latitude. */
    private const val METERS_PER_DEGREE = 111320.0

    @JvmStatic
    fun toLatLng(location: TrackerLocation): LatLng = LatLng(location.lat, location.lng)

    @JvmStatic
    fun toLatLng(point: GeoLatLng): LatLng = LatLng(point.lat, point.lng)

    /** The smallest box holding all the locations; throws IllegalStateException for none. */
    @JvmStatic
    fun boundsOf(locations: List<TrackerLocation>): LatLngBounds {
        val builder = LatLngBounds.Builder()
        for (location in locations) builder.include(toLatLng(location))
        return builder.build()
    }

    /** The box holding the circle of radius metres around the point. */
    @JvmStatic
    fun areaBounds(lat: Double, lng: Double, radius: Int): LatLngBounds {
        val dLat = radius / METERS_PER_DEGREE
        val dLng = radius / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)).coerceAtLeast(0.01))
        return LatLngBounds(LatLng(lat - dLat, lng - dLng), LatLng(lat + dLat, lng + dLng))
    }
}
