/*
 * Holds the LivePlaylist list that LiveStartRequest's create call is typed to parse as its
 * response.
 */
package com.elralix.android.client.app.api.tracker.video

import android.annotation.SuppressLint
import com.elralix.android.client.app.entity.tracker.streaming.LivePlaylist

class PlaylistListResponse(
    @SuppressLint("Unused")
    val videoStreams: List<LivePlaylist>
) {
    override fun toString(): String {
        return "LiveStartRequest{" +
                "videoStreams=" + videoStreams +
                '}'
    }
}
