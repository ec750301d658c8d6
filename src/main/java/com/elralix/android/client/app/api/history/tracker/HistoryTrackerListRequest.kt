package com.elralix.android.client.app.api.history.tracker

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.TimeSpanRequest
import org.joda.time.DateTime

/**
 * Load track points for tracker
 *
 * @param trackerId — Id of tracker which history to load
 * @param limit — Maximum number of points to load
 * @param from — Lower bound of time span
 * @param to — Upper bound of time span
 * @param ascending — Flag indicating to load oldest or newest points from the span
 */

class HistoryTrackerListRequest(
        hash: String?,
        trackerId: Int,
        val limit: Int?,
        from: DateTime,
        to: DateTime,
        val ascending: Boolean,
        appType: AppType? = null,
        val add_tracker_files: Boolean? = true)
: TimeSpanRequest<HistoryTrackerListResponse>("history/tracker/list", HistoryTrackerListResponse::class.java, hash, appType, from, to) {

    /**
     * Wraps the single id in a list, so this request always names exactly one tracker.
     */
    val trackers: List<Int> = listOf(trackerId)

    /**
     * Shorthand that passes a null limit and ascending true, and leaves appType null and
     * add_tracker_files true.
     */
    constructor(hash: String?, trackerId: Int, from: DateTime, to: DateTime) : this(hash, trackerId, null, from, to, true)

    override fun toString(): String = "HistoryTrackerListRequest{trackers=$trackers} ${super.toString()}"
}
