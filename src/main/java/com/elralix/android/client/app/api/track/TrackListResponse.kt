/*
 * Response for the track list request: a TrackInfo entity list plus a limitExceeded flag.
 */
package com.elralix.android.client.app.api.track

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.track.TrackInfo

class TrackListResponse : EntityListResponse<TrackInfo>() {
    /**
     * Stays false unless something sets it.
     */
    var limitExceeded = false

    override fun toString(): String {
        // Puts the flag before the base class's text.
        return "TrackListResponse{limitExceeded=$limitExceeded} ${super.toString()}"
    }
}
