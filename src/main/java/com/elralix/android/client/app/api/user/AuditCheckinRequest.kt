/*
 * Sends an authorized user/audit/checkin call that carries only the hash and expects a
 * SuccessResponse.
 */
package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class AuditCheckinRequest(hash: String?) : AuthorizedRequest<SuccessResponse>(
    handlerName = "user/audit/checkin",
    clazz = SuccessResponse::class.java,
    hash = hash
)
