/*
 * Lists routes for a set of tracker ids within a Joda-Time interval through task/route/list,
 * optionally filtered by status strings. The interval is handed to TimeSpanRequest, and statuses
 * stays mutable and null by default.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.TimeSpanRequest
import org.joda.time.Interval

class RouteListRequest(
        val trackers: Set<Int>,
        var statuses: Set<String>? = null,
        interval: Interval,
        hash: String? = null,
        appType: AppType? = null)
    : TimeSpanRequest<RouteListResponse>("task/route/list", interval, RouteListResponse::class.java, hash, appType) {

    override fun toString(): String =
            "RouteListRequest(trackers=$trackers, statuses=$statuses) ${super.toString()}"
}
