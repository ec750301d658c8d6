package app.core

import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Conversions between the app's locations and the map library's coordinates.
 */
object MapHelper {

    @JvmStatic
    fun toLatLng(location: TrackerLocation): LatLng = LatLng(location.lat, location.lng)

    /** The smallest box holding all the locations; throws IllegalStateException for none. */
    @JvmStatic
    fun boundsOf(locations: List<TrackerLocation>): LatLngBounds {
        val builder = LatLngBounds.Builder()
        for (location in locations) builder.include(toLatLng(location))
        return builder.build()
    }
}
