/*
 * Request for task/checkpoint/list that sends a list of checkpoint ids; the caller's list is
 * stored as is, not copied.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;

import java.util.List;

public class CheckpointListRequest extends AuthorizedRequest<CheckpointListResponse> {

   public List<Integer> checkpointIds;

   public CheckpointListRequest(List<Integer> checkpointIds_, String api_key) {
      super("task/checkpoint/list", CheckpointListResponse.class, api_key);
      checkpointIds = checkpointIds_;
   }

}
