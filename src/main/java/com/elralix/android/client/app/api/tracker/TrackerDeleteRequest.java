/*
 * Request for tracker/delete that sends one final tracker id and gives the parent no key; the
 * reply is an empty SuccessResponse and toString shows only the id.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class TrackerDeleteRequest extends AuthorizedRequest<SuccessResponse> {

  public final int trackerId;

  public TrackerDeleteRequest(int trackerId) {
    super("tracker/delete", SuccessResponse.class);
    this.trackerId = trackerId;
  }


  @Override
  public String toString() {
    return "TrackerDeleteRequest{" +
           "trackerId=" + trackerId +
           '}';
  }
}
