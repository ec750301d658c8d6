/*
 * Reply to GetStatesRequest, mapping each tracker id to its SourceState; states stays null until
 * it is filled in.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.api.response.UserTimeResponse
import com.elralix.android.client.app.entity.tracker.SourceState

class GetStatesResponse : UserTimeResponse() {
    var states: Map<Int, SourceState>? = null
    override fun toString() = "GetStatesResponse{states=$states} ${super.toString()}"
}
