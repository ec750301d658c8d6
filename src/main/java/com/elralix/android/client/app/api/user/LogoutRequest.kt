package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

/**
 * Ends the session of the hash.
 */
class LogoutRequest(hash: String?) :
    AuthorizedRequest<SuccessResponse>("user/logout", SuccessResponse::class.java, hash)
