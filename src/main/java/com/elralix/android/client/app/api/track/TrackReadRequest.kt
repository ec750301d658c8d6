/*
 * Request for the "track/read" endpoint covering one tracker over a time span. It carries a
 * nullable trackId, a pointLimit and two boolean options.
 */
package com.elralix.android.client.app.api.track

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.SingleTrackerTimeSpanRequest

import org.joda.time.DateTime

class TrackReadRequest @JvmOverloads constructor(
        val trackId: Int?,
        trackerId: Int,
        from: DateTime,
        to: DateTime,
        val pointLimit: Int,
        val includeGsmLbs: Boolean,
        val filter: Boolean,
        hash: String? = null,
        appType: AppType? = null
) : SingleTrackerTimeSpanRequest<TrackReadResponse>("track/read",
        TrackReadResponse::class.java, hash, appType, trackerId, from, to) {

    override fun toString(): String {
        // Prints only this class's own fields, then appends super.toString().
        return "TrackReadRequest(trackId=$trackId, pointLimit=$pointLimit, includeGsmLbs=$includeGsmLbs, " +
                "filter=$filter) ${super.toString()}"
    }
}
