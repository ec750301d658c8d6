/*
 * Authorized call to task/delete for one task id, answered by a SuccessResponse; hash has no
 * default, so callers must pass it, even as null.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class TaskDeleteRequest(
        var taskId: Int,
        hash: String?,
        appType: AppType? = null)
    : AuthorizedRequest<SuccessResponse>("task/delete", SuccessResponse::class.java, hash, appType)
