/*
 * Request for tracker/settings/update that carries a final tracker id, group id and label; like
 * delete, it gives the parent no key and expects a SuccessResponse.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class TrackerUpdateRequest extends AuthorizedRequest<SuccessResponse> {

  public final int trackerId;
  public final int groupId;
  public final String label;

  public TrackerUpdateRequest(int trackerId, int groupId, String label) {
    super("tracker/settings/update", SuccessResponse.class);
    this.trackerId = trackerId;
    this.groupId = groupId;
    this.label = label;
  }
}
