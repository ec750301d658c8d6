/*
 * Builds an authorized geocoder/search_address call that sends the query text q, a language and
 * optional bounds; hash and appType pass to AuthorizedRequest, and the reply is read as
 * GeocoderAddressResponse.
 */
package com.elralix.android.client.app.api.geocoder

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.geocoder.LatLngBounds

/**
 * Search addresses matching a query
 */
class GeocoderAddressRequest(
        var q: String,
        var lang: String,
        var bounds: LatLngBounds? = null,
        hash: String? = null,
        appType: AppType? = null)
: AuthorizedRequest<GeocoderAddressResponse>("geocoder/search_address", GeocoderAddressResponse::class.java, hash, appType) {

    /**
     * Quotes q and lang so empty values stay visible in the output.
     */
    override fun toString(): String = "GeocoderAddressRequest(q='$q', lang='$lang', bounds=$bounds) ${super.toString()}"
}
