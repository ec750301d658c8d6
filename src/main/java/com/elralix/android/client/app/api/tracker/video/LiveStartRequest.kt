/*
 * Builds an authorized call to tracker/multimedia/video/live_stream/create for one trackerId and a
 * list of camera names. Its result is parsed as a PlaylistListResponse.
 */
package com.elralix.android.client.app.api.tracker.video

import android.annotation.SuppressLint
import com.elralix.android.client.app.api.AuthorizedRequest

class LiveStartRequest(
    hash: String?,
    @SuppressLint("Unused")
    val trackerId: Int,
    @SuppressLint("Unused")
    val cameras: List<String>,
) : AuthorizedRequest<PlaylistListResponse>(
    handlerName = "tracker/multimedia/video/live_stream/create",
    clazz = PlaylistListResponse::class.java,
    hash = hash
) {
    override fun toString(): String {
        // For trackerId 5 and cameras [a, b], this prints LiveStartRequest{trackerId=5}
        // cameras=[a, b] and then the parent's text.
        return "LiveStartRequest{" +
            "trackerId=" + trackerId +
            '}'.toString() +
            " cameras=" + cameras + " " +
            super.toString()
    }
}
