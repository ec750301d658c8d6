/*
 * List response whose entries are TaskEntry items, with no extra fields.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.task.TaskEntry

class TaskListResponse : EntityListResponse<TaskEntry>()
