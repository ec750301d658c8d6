/*
 * Response for the states request: the fields of UserTimeResponse plus a map of SourceState keyed
 * by Int.
 */
package com.elralix.android.client.app.api.tracker.state

import com.elralix.android.client.app.api.response.UserTimeResponse
import com.elralix.android.client.app.entity.tracker.SourceState

class GetStatesResponse : UserTimeResponse() {
    /**
     * Stays null until it is filled, so readers must check it before use.
     */
    var states: Map<Int, SourceState>? = null

    override fun toString(): String {
        return "GetStatesResponse{states=$states} ${super.toString()}"
    }
}
