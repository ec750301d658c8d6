/*
 * Request for task/read that sends one task id and expects a TaskReadResponse back.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class TaskReadRequest extends AuthorizedRequest<TaskReadResponse> {

   public int taskId;

   public TaskReadRequest(int taskId_, String api_key) {
      super("task/read", TaskReadResponse.class, api_key);
      taskId = taskId_;
   }

}
