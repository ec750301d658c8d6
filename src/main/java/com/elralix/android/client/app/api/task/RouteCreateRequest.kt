/*
 * Describes an authorized call to task/route/create that carries the route and its checkpoint
 * entries and is answered by a RouteUpdateResponse. createForm and ignoreMissingFields both
 * default to true, and hash and appType go to the base request.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry

class RouteCreateRequest(
        val route: RouteStartEndTaskEntry,
        val checkpoints: List<TaskEntry>,
        hash: String? = null,
        appType: AppType? = null,
        val createForm: Boolean = true,
        val ignoreMissingFields: Boolean = true
) : AuthorizedRequest<RouteUpdateResponse>("task/route/create", RouteUpdateResponse::class.java, hash, appType) {

    /**
     * Leaves out ignoreMissingFields and does not append the base request's text.
     */
    override fun toString(): String =
            "RouteCreateRequest(route=$route, checkpoints=$checkpoints, createForm=$createForm)"
}
