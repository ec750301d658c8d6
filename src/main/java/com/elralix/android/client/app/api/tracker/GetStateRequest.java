/*
 * Requests the current state of a single tracker from tracker/get_state under a session.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class GetStateRequest extends AuthorizedRequest<GetStateResponse> {

  @SuppressWarnings("unused")
  public final int trackerId;

  /**
   * Takes the tracker id before the session id, the reverse order of GetLastGpsPointRequest.
   */
  public GetStateRequest(int id, String sessionId) {
    super("tracker/get_state", GetStateResponse.class, sessionId);

    this.trackerId = id;
  }

  @Override
  public String toString() {
    // Prints only the tracker id, not the session id.
    return "GetStatesRequest{" +
        "trackers=" + trackerId +
        '}';
  }
}
