/*
 * Answers permission questions from a list of right codes. Each isAllow method checks whether one
 * fixed code string is in rights, so a right counts as granted only when the list holds that
 * exact, case-sensitive string.
 */
package com.elralix.android.client.app.entity.user;

import java.util.List;

public class UserPrivileges {

    private static final String PAYMENT_CREATE = "payment_create";
    private static final String TRACKER_SET_OUTPUT = "tracker_set_output";
    private static final String TASK_UPDATE = "task_update";
    private static final String TRACKER_CONFIGURE = "tracker_configure";
    private static final String TRACKER_REGISTER = "tracker_register";
    private static final String TRACKER_UPDATE = "tracker_update";

    /**
     * Must be non-null before any isAllow call, since every check calls contains on it, and
     * duplicates do no harm. For example, ["task_update"] makes isAllowTaskUpdate true and the
     * other five checks false.
     */
    public List<String> rights;


    public boolean isAllowPaymentCreate() {
        return rights.contains(PAYMENT_CREATE);
    }

    public boolean isAllowSetOutput() {
        return rights.contains(TRACKER_SET_OUTPUT);
    }

    public boolean isAllowTaskUpdate() {
        return rights.contains(TASK_UPDATE);
    }

    public boolean isAllowTrackerConfigure() {
        return rights.contains(TRACKER_CONFIGURE);
    }

    public boolean isAllowTrackerRegister() {
        return rights.contains(TRACKER_REGISTER);
    }

    public boolean isAllowTrackerUpdate() {
        return rights.contains(TRACKER_UPDATE);
    }

    @Override
    public String toString() {
        return "UserPrivileges{" +
                "rights=" + rights +
                '}';
    }
}
