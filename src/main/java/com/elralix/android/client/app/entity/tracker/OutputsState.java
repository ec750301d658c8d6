/*
 * Holds a tracker's list of output flags plus nullable immobilizer and alarm mode flags.
 */
package com.elralix.android.client.app.entity.tracker;

import java.util.List;

public class OutputsState {

    public List<Boolean> outputs;

    public Boolean immobilizer;

    public Boolean alarmMode;
}
