/*
 * Feeds a spinner with the localized label of every TaskPeriod, built once in the constructor in
 * values() order, so a list position and a constant's ordinal convert directly in both directions.
 */
package com.elralix.android.client.app.entity.task;

import android.content.Context;
import android.widget.ArrayAdapter;

public class TaskPeriodAdapter extends ArrayAdapter<String> {

    public TaskPeriodAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item, getTaskPeriodNames(context));
    }

    private static String[] getTaskPeriodNames(Context context) {
        TaskPeriod[] values = TaskPeriod.values();
        String[] result = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            result[i] = context.getString(values[i].getStringRes());
        }

        return result;
    }

    public TaskPeriod getPeriod(int position) {
        // A position outside the list throws ArrayIndexOutOfBoundsException.
        return TaskPeriod.values()[position];
    }

    public int getPosition(TaskPeriod period) {
        return period.ordinal();
    }
}
