/*
 * Returns the last GPS point as a TrackPoint value and adds nothing to ValueResponse.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.response.ValueResponse;
import com.elralix.android.client.app.entity.tracker.TrackPoint;

public class GetLastGpsPointResponse extends ValueResponse<TrackPoint> {
}
