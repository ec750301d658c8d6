/*
 * Authorized task/update call carrying one TaskEntry and answered only by a SuccessResponse,
 * unlike task/create, which returns an id. createForm and ignoreMissingFields default to true.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.entity.task.TaskEntry

class TaskUpdateRequest(
        val task: TaskEntry,
        hash: String? = null,
        appType: AppType? = null,
        val createForm: Boolean = true,
        val ignoreMissingFields: Boolean = true
) : AuthorizedRequest<SuccessResponse>("task/update", SuccessResponse::class.java, hash, appType) {

    /**
     * Leaves out ignoreMissingFields and the base request's text.
     */
    override fun toString(): String =
            "TaskUpdateRequest(task=$task, createForm=$createForm)"
}
