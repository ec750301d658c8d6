/*
 * Lists cameras along with feature and file-type filter string sets; each boolean getter checks
 * whether one fixed feature string is in the features set.
 */
package com.elralix.android.client.app.entity.tracker.streaming

data class MultimediaInfo(
    val cameras: List<String>,
    val features: Set<String>,
    val file_type_filters: Set<String>
) {
    /**
     * Recomputed on each access and true only for an exact, case-sensitive match.
     */
    val isLFileListing
        get() = FEATURE_FILE in features

    val isPlayback1
        get() = FEATURE_PLAYBACK_1 in features

    val isLive
        get() = FEATURE_LIVE in features
}

private const val FEATURE_LIVE = "video_live_stream"

private const val FEATURE_FILE = "file_listing"

private const val FEATURE_PLAYBACK_1 = "playback_v1"
