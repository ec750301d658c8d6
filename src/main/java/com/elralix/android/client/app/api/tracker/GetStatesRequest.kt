/*
 * Authorized request to the "tracker/get_states" endpoint for the given tracker ids; the reply is
 * parsed as GetStatesResponse, and hash and appType are passed unchanged to the base class and may
 * be null.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class GetStatesRequest(
        val trackers: Iterable<Int>,
        hash: String? = null,
        appType: AppType? = null
) : AuthorizedRequest<GetStatesResponse>("tracker/get_states", GetStatesResponse::class.java, hash, appType) {
    override fun toString() = "GetStatesRequest{trackers=$trackers} ${super.toString()}"
}
