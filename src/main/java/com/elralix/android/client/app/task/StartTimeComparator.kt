/*
 * Orders task entries by their from value through its own compareTo; it is the second key in the
 * task list sort.
 */
package com.elralix.android.client.app.task

import com.elralix.android.client.app.entity.task.TaskEntry

/**
 * Start time comparator
 */
internal object StartTimeComparator : Comparator<TaskEntry> {
    override fun compare(left: TaskEntry, right: TaskEntry): Int {
        return left.from.compareTo(right.from)
    }
}
