/*
 * Request for tracker/get_readings for one tracker; toString puts the class name in front of the
 * parent's output.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class GetReadingsRequest extends SingleTrackerRequest<GetReadingsResponse> {

  public GetReadingsRequest(String api_key, int trackerId) {
    super("tracker/get_readings", GetReadingsResponse.class, api_key, trackerId);
  }


  @Override
  public String toString() {
    return "GetReadingsRequest " + super.toString();
  }
}
