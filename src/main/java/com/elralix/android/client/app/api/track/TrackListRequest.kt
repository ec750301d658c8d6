/*
 * Request for the "track/list" endpoint covering one tracker over a from–to time span. It adds
 * four boolean options to what SingleTrackerTimeSpanRequest already carries.
 */
package com.elralix.android.client.app.api.track

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.SingleTrackerTimeSpanRequest

import org.joda.time.DateTime

/**
 * hash and appType default to null, so callers may leave them out. The four flags have no defaults
 * and are public vals.
 */
class TrackListRequest(
        trackerId: Int,
        from: DateTime,
        to: DateTime,
        val filter: Boolean,
        val split: Boolean,
        val includeGsmLbs: Boolean,
        val clusterSingleReports:Boolean,
        hash: String? = null,
        appType: AppType? = null
) : SingleTrackerTimeSpanRequest<TrackListResponse>("track/list",
        TrackListResponse::class.java, hash, appType, trackerId, from, to) {

    /**
     * Prints every constructor argument except hash and appType. Unlike the other requests here,
     * it does not append super.toString().
     */
    override fun toString(): String {
        return "TrackListRequest{trackerId=$trackerId, from=$from, to=$to, filter=$filter, split=$split, " +
                "includeGsmLbs=$includeGsmLbs, clusterSingleReports=$clusterSingleReports}"
    }
}
