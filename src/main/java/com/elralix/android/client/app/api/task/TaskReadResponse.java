/*
 * Reply to both task and checkpoint reads, holding one TaskEntry in value.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.entity.task.TaskEntry;

public class TaskReadResponse {

   public TaskEntry value;

  @Override
  public String toString() {
    return "TaskReadResponse{" +
           "value=" + value +
           '}';
  }
}
