/*
 * Response for the track read request: a DateLimitedResponse whose items are TrackPoint values.
 */
package com.elralix.android.client.app.api.track

import com.elralix.android.client.app.api.response.DateLimitedResponse
import com.elralix.android.client.app.entity.tracker.TrackPoint

class TrackReadResponse : DateLimitedResponse<TrackPoint>()
