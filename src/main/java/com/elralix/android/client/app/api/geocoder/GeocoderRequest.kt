package com.elralix.android.client.app.api.geocoder

import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.gis.GeocoderType
import com.elralix.android.client.app.entity.tracker.TrackerLocation

/**
 * The address of a location, from the given geocoder (the server's default when null).
 */
class GeocoderRequest(val geocoder: GeocoderType?, hash: String?, val location: TrackerLocation) :
    AuthorizedRequest<GeocoderResponse>("geocoder/search_location", GeocoderResponse::class.java, hash)
