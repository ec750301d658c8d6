/*
 * Requests the latest GPS point of one tracker from tracker/get_last_gps_point; the answer wraps a
 * TrackPoint.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class GetLastGpsPointRequest extends AuthorizedRequest<GetLastGpsPointResponse> {

  /**
   * Kept here, unlike GetDiagnosticsRequest, which hands its tracker id to SingleTrackerRequest.
   */
  public final int trackerId;


  public GetLastGpsPointRequest(String sessionId, int trackerId) {
    super("tracker/get_last_gps_point",
        GetLastGpsPointResponse.class, sessionId);

    this.trackerId = trackerId;
  }
}
