/*
 * Request for tracker/get_inputs for one tracker, answered by a GetInputsResponse.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class GetInputsRequest extends SingleTrackerRequest<GetInputsResponse> {

   public GetInputsRequest(String api_key, int trackerId) {
      super("tracker/get_inputs", GetInputsResponse.class, api_key, trackerId);
   }

}
