/*
 * Holds a camera string together with a link string; both are required.
 */
package com.elralix.android.client.app.entity.tracker.streaming

data class LivePlaylist(
    val camera: String,
    val link: String
)
