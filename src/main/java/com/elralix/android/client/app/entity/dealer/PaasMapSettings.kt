/*
 * Holds a dealer's default map type, center and zoom. saveDefaultLocationToPrefs copies the center
 * and zoom into a caller-supplied MapSettings, but only when both coordinates are present.
 */
package com.elralix.android.client.app.entity.dealer

import com.elralix.android.commons.map.MapSettings
import com.elralix.android.commons.map.MapType

/**
 * Default map settings from dealer's config
 */
data class PaasMapSettings(
        val type: MapType? = null,
        val location: LocationSettings? = null,
        val zoom: Int? = null
) {

    data class LocationSettings(
            val lat: Double? = null,
            val lng: Double? = null
    )

    /**
     * Leaves prefsMapSettings untouched when location is null or either coordinate is missing, so
     * a half-set location never overwrites a stored position.
     */
    fun saveDefaultLocationToPrefs(prefsMapSettings: MapSettings) {
        location?.apply location@ {
            if (lat != null && lng != null) {
                prefsMapSettings.apply {
                    this.lat = this@location.lat
                    this.lng = this@location.lng
                    // Zoom is copied only when non-null, widened from Int to Float (for example 12
                    // becomes 12.0f); a null zoom keeps the existing value.
                    this@PaasMapSettings.zoom?.let { this.zoom = it.toFloat() }
                }
            }
        }
    }
}
