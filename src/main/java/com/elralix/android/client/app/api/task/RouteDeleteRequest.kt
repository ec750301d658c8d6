/*
 * Authorized call to task/route/delete for one route id, answered by a SuccessResponse; hash has
 * no default, so every caller must pass it, even as null.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class RouteDeleteRequest(
        var routeId: Int,
        hash: String?,
        appType: AppType? = null)
    : AuthorizedRequest<SuccessResponse>("task/route/delete", SuccessResponse::class.java, hash, appType)
