/*
 * Holds the single integer id returned by the task/create call.
 */
package com.elralix.android.client.app.api.task

class TaskCreateResponse(
        val id: Int
)
