/*
 * Asks "user/session/renew" to renew a session: the hash goes to AuthorizedRequest, and a
 * SuccessResponse is expected.
 */
package com.elralix.android.client.app.api.user.session.renew

import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class UserSessionRenewRequest(hash: String) : AuthorizedRequest<SuccessResponse>(
    "user/session/renew",
    SuccessResponse::class.java,
    hash,
)
