/*
 * Asks the route/get endpoint for a path from start to end through optional waypoints, answered by
 * a RouteGetResponse.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.gis.RouteProviderType
import com.elralix.android.commons.entity.geocoder.LatLng

/**
 * Defaults are a fresh empty waypoint list per instance, the osrm provider and a pointLimit of
 * 512, which is only carried in the request.
 */
class RouteGetRequest(
        val start: LatLng,
        val end: LatLng,
        val waypoints: List<LatLng> = ArrayList(),
        val providerType: RouteProviderType = RouteProviderType.osrm,
        val pointLimit: Int = 512,
        hash: String? = null,
        appType: AppType? = null)
    : AuthorizedRequest<RouteGetResponse>("route/get", RouteGetResponse::class.java, hash, appType) {

    override fun toString(): String =
            "RouteGetRequest(start=$start, end=$end, waypoints=$waypoints, providerType=$providerType, pointLimit=$pointLimit) ${super.toString()}"
}
