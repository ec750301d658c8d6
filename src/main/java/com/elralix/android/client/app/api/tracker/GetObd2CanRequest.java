/*
 * Request for tracker/get_diagnostics for one tracker, answered by GetObd2CanResponse; toString
 * puts the class name in front of the parent's text.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class GetObd2CanRequest extends SingleTrackerRequest<GetObd2CanResponse> {

   public GetObd2CanRequest(String api_key, int trackerId) {
      super("tracker/get_diagnostics", GetObd2CanResponse.class, api_key, trackerId);
   }

   @Override
    public String toString() {
        return "GetObd2CanRequest " + super.toString();
    }
}
