package com.elralix.android.commons.entity.status;

import org.joda.time.DateTime;

/**
 * One change of a tracker's status.
 */
public class StatusHistoryEntry {

    public int statusId;

    public StatusChangeOrigin origin;

    public DateTime changed;
}
