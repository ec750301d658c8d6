/*
 * Describes an authorized call to task/route/update with the route and its checkpoint entries,
 * answered by a RouteUpdateResponse. Its fields and defaults match the route create request, so
 * only the endpoint differs.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry

class RouteUpdateRequest(
        val route: RouteStartEndTaskEntry,
        val checkpoints: List<TaskEntry>,
        hash: String? = null,
        appType: AppType? = null,
        val createForm: Boolean = true,
        val ignoreMissingFields: Boolean = true
) : AuthorizedRequest<RouteUpdateResponse>("task/route/update", RouteUpdateResponse::class.java, hash, appType) {

    /**
     * Leaves out ignoreMissingFields and does not append the base request's text.
     */
    override fun toString(): String =
            "RouteUpdateRequest(route=$route, checkpoints=$checkpoints, createForm=$createForm)"
}
