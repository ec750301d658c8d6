/*
 * Request for task/checkpoint/read with one checkpoint id; its reply reuses TaskReadResponse, the
 * same type that task reads return.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class CheckpointReadRequest extends AuthorizedRequest<TaskReadResponse> {

   public int checkpointId;

   public CheckpointReadRequest(int checkpointId_, String api_key) {
      super("task/checkpoint/read", TaskReadResponse.class, api_key);
      checkpointId = checkpointId_;
   }

}
