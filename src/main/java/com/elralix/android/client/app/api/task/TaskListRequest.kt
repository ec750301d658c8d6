/*
 * Lists tasks for a set of tracker ids within a Joda-Time interval through task/list, optionally
 * filtered by status strings. The interval is handed to TimeSpanRequest, and statuses is read-only
 * and null by default.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.TimeSpanRequest
import org.joda.time.Interval

class TaskListRequest(
        val trackers: Set<Int>,
        val statuses: Set<String>? = null,
        interval: Interval,
        hash: String? = null,
        appType: AppType? = null)
    : TimeSpanRequest<TaskListResponse>("task/list", interval, TaskListResponse::class.java, hash, appType) {

    override fun toString(): String =
            "TaskListRequest(trackers=$trackers, statuses=$statuses) ${super.toString()}"
}
