/*
 * Route result holding distance, time and key points on top of the inherited LatLng list. Equality
 * and hash cover the inherited list and all three fields.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.commons.entity.geocoder.LatLng

class RouteGetResponse(
        val distance: Int,
        val time: Int,
        val keyPoints: List<LatLng>
) : EntityListResponse<LatLng>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Accepts only exactly RouteGetResponse, then the base check compares the inherited list.
        if (other?.javaClass != RouteGetResponse::class.java) return false
        if (!super.equals(other)) return false

        other as RouteGetResponse

        if (distance != other.distance) return false
        if (time != other.time) return false
        if (keyPoints != other.keyPoints) return false

        return true
    }

    /**
     * Folds with multiplier 31 in order: base hash, distance, time, keyPoints; e.g. base 0,
     * distance 1, time 2 gives (0*31+1)*31+2 = 33, then 33*31 plus the keyPoints hash.
     */
    override fun hashCode(): Int = ((super.hashCode() * 31 + distance) * 31 + time) * 31 + keyPoints.hashCode()
}
