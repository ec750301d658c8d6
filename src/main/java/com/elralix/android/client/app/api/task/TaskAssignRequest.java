/*
 * Request for task/assign with a task id and a tracker id, answered by an empty SuccessResponse.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class TaskAssignRequest extends AuthorizedRequest<SuccessResponse> {

   public int taskId;
   /**
    * An Integer rather than an int, so it may be null, unlike taskId.
    */
   public Integer trackerId;

   public TaskAssignRequest(int taskId_, Integer trackerId_,  String api_key) {
      super("task/assign", SuccessResponse.class, api_key);
      taskId    = taskId_;
      trackerId = trackerId_;
   }

}
