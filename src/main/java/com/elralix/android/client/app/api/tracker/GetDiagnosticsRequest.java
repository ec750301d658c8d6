/*
 * Asks tracker/get_diagnostics for one tracker's diagnostics; the session and tracker id are
 * handed to SingleTrackerRequest.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class GetDiagnosticsRequest extends SingleTrackerRequest<GetDiagnosticsResponse> {

  public GetDiagnosticsRequest(String sessionId, int trackerId) {
    super("tracker/get_diagnostics", GetDiagnosticsResponse.class, sessionId, trackerId);
  }

  @Override
  public String toString() {
    // Prefixes the base description so that logs show the request kind.
    return "GetDiagnosticsRequest " + super.toString();
  }
}
