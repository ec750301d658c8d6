/*
 * Reply listing checkpoints, typed so its entries deserialize as TaskEntry items.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.task.TaskEntry;

public class CheckpointListResponse
    extends EntityListResponse<TaskEntry> {
}
