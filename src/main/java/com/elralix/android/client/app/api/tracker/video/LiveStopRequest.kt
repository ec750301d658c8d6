/*
 * Builds an authorized call to tracker/multimedia/video/live_stream/delete for one trackerId,
 * typed to parse a SuccessResponse.
 */
package com.elralix.android.client.app.api.tracker.video

import android.annotation.SuppressLint
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class LiveStopRequest(
    hash: String?,
    @SuppressLint("Unused")
    val trackerId: Int
) : AuthorizedRequest<SuccessResponse>(
    handlerName = "tracker/multimedia/video/live_stream/delete",
    clazz = SuccessResponse::class.java,
    hash = hash
)
