/*
 * Holds one tracker's SourceState on top of what UserTimeResponse carries.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.response.UserTimeResponse;
import com.elralix.android.client.app.entity.tracker.SourceState;

public class GetStateResponse extends UserTimeResponse {

  public SourceState state;

  @Override
  public String toString() {
    // The base description follows after a space.
    return "GetStateResponse{" +
        "states=" + state +
        '}' + " " + super.toString();
  }
}
