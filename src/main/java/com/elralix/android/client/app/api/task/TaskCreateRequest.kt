/*
 * Authorized task/create call carrying one TaskEntry and answered by a TaskCreateResponse.
 * createForm and ignoreMissingFields default to true, and toString shows only the task and
 * createForm.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.entity.task.TaskEntry

class TaskCreateRequest(
        val task: TaskEntry,
        hash: String? = null,
        appType: AppType? = null,
        val createForm: Boolean = true,
        val ignoreMissingFields: Boolean = true
) : AuthorizedRequest<TaskCreateResponse>("task/create", TaskCreateResponse::class.java, hash, appType) {

    override fun toString(): String =
            "TaskCreateRequest(task=$task, createForm=$createForm)"
}
