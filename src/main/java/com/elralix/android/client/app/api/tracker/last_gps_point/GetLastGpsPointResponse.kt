/*
 * Response for the last GPS point request: a ValueResponse wrapping a TrackPoint.
 */
package com.elralix.android.client.app.api.tracker.last_gps_point

import com.elralix.android.client.app.api.response.ValueResponse
import com.elralix.android.client.app.entity.tracker.TrackPoint

class GetLastGpsPointResponse : ValueResponse<TrackPoint>()
