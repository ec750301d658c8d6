/*
 * Request for tracker/get_fuel for one tracker; toString puts the class name in front of the
 * parent's text.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class GetFuelRequest extends SingleTrackerRequest<GetFuelResponse> {

  public GetFuelRequest(String api_key, int trackerId) {
    super("tracker/get_fuel", GetFuelResponse.class, api_key, trackerId);
  }


  @Override
  public String toString() {
    return "GetFuelRequest " + super.toString();
  }
}
