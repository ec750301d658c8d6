/*
 * Wraps the LocationAddress results of an address search, with a toString that lists them.
 */
package com.elralix.android.client.app.api.geocoder

import com.elralix.android.client.app.entity.tracker.LocationAddress

class GeocoderAddressResponse(var locations: List<LocationAddress>) {
    override fun toString(): String = "GeocoderAddressResponse(locations=$locations)"
}
