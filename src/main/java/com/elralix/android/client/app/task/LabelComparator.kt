/*
 * Orders task entries by the natural ordering of their label; it is the last tiebreaker in the
 * task list sort.
 */
package com.elralix.android.client.app.task

import com.elralix.android.client.app.entity.task.TaskEntry

/**
 * Label comparator
 */
internal object LabelComparator : Comparator<TaskEntry> {
    override fun compare(left: TaskEntry, right: TaskEntry): Int {
        return left.label.compareTo(right.label)
    }
}
