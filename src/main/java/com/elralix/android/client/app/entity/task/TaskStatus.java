/*
 * Enumerates task states, each tied to a numeric code, a label string, an icon and a color
 * resource. fromCode turns a stored code back into a constant, while allExceptUnassigned yields
 * constant names for use where unassigned tasks are left out.
 */
package com.elralix.android.client.app.entity.task;

import com.elralix.xgps.client.app.R;

import java.util.HashSet;
import java.util.Set;

public enum TaskStatus {
    unassigned(0, R.string.taskStatusUnassigned, R.drawable.ic_task_unassigned, R.color.task_color_unassigned),
    assigned(1, R.string.taskStatusAssigned, R.drawable.ic_task_assigned, R.color.task_color_assigned),
    done(2, R.string.taskStatusDone, R.drawable.ic_task_done, R.color.task_color_done),
    failed(3, R.string.taskStatusFailed, R.drawable.ic_task_failed, R.color.task_color_failed),
    delayed(4, R.string.taskStatusDelayed, R.drawable.ic_task_delayed, R.color.task_color_delayed),
    arrived(5, R.string.taskStatusArrived, R.drawable.ic_task_arrived, R.color.task_color_arrived),
    faulty(6, R.string.taskStatusFaulty, R.drawable.ic_task_faulty, R.color.task_color_faulty);

    /**
     * Numeric value matched by fromCode; it is set explicitly rather than taken from the ordinal,
     * though here the two coincide.
     */
    private final int code;

    private final int stringRes;

    private final int iconId;

    private final int colorId;

    TaskStatus(int code, int desc, int iconId, int color) {
        this.code = code;
        this.stringRes = desc;
        this.iconId = iconId;
        this.colorId = color;
    }

    /**
     * Returns a new mutable set on each call, holding the name() strings of the six statuses other
     * than unassigned, so callers may change it without affecting others.
     */
    public static Set<String> allExceptUnassigned() {
        Set<String> result = new HashSet<>();

        result.add(arrived.name());
        result.add(assigned.name());
        result.add(done.name());
        result.add(failed.name());
        result.add(delayed.name());
        result.add(faulty.name());

        return result;
    }

    /**
     * Linear scan over the seven constants; for example 4 returns delayed, while 7 or -1 throws
     * IllegalArgumentException.
     */
    public static TaskStatus fromCode(int code) {
        for (TaskStatus status : values()) {
            if (status.getCode() == code) {
                return status;
            }
        }

        throw new IllegalArgumentException("Unknown task status code " + code);
    }

    public int getCode() {
        return code;
    }

    public int getStringRes() {
        return stringRes;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColorId() {
        return colorId;
    }

}
