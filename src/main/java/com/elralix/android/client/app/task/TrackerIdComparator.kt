/*
 * Orders task entries by tracker id, treating a missing id as 0, by subtracting one id from the
 * other.
 */
package com.elralix.android.client.app.task

import com.elralix.android.client.app.entity.task.TaskEntry

/**
 * Trackers comparator
 */
internal object TrackerIdComparator : Comparator<TaskEntry> {
    override fun compare(left: TaskEntry, right: TaskEntry): Int {
        return (left.trackerId ?: 0) - (right.trackerId ?: 0)
    }
}
