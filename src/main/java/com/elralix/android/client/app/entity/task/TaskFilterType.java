/*
 * Sorts tasks into the all, finished and unfinished filters, each bound to a menu item id.
 * menuIdToFilterType turns a selected menu id back into its filter, and allows decides per entry
 * using FINISHED_STATUSES.
 */
package com.elralix.android.client.app.entity.task;

import com.elralix.xgps.client.app.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum TaskFilterType {
    all(R.id.taskFilterMenuAll) {
        @Override public boolean allows(TaskEntry taskEntry) {
            return true;
        }
    }, finished(R.id.taskFilterMenuFinished) {
        @Override public boolean allows(TaskEntry taskEntry) {
            // An entry without a status counts as neither finished nor unfinished.
            if (taskEntry.status == null) {
                return false;
            }
            return FINISHED_STATUSES.contains(taskEntry.status);
        }
    }, unfinished(R.id.taskFilterMenuUnfinished) {
        @Override public boolean allows(TaskEntry taskEntry) {
            if (taskEntry.status == null) {
                return false;
            }
            return !FINISHED_STATUSES.contains(taskEntry.status);
        }
    };

    /**
     * Statuses that end a task; any other non-null status counts as unfinished.
     */
    public static final Set<TaskStatus> FINISHED_STATUSES = new HashSet<TaskStatus>(Arrays
            .asList(TaskStatus.done, TaskStatus.failed, TaskStatus.delayed, TaskStatus.faulty));

    public final int menuId;

    public abstract boolean allows(TaskEntry taskEntry);

    TaskFilterType(int menuId) {
        this.menuId = menuId;
    }

    /**
     * Scans the constants in order and returns null when none has the given id.
     */
    public static TaskFilterType menuIdToFilterType(int id) {
        for (TaskFilterType ft : values()) {
            if (ft.menuId == id) {
                return ft;
            }
        }
        return null;
    }
}
