/*
 * Holds a tracker's current status and its last history entry.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.commons.entity.status.Status;
import com.elralix.android.commons.entity.status.StatusHistoryEntry;

public class TrackerStatusResponse {

	public Status currentStatus;
	public StatusHistoryEntry lastChange;

	/**
	 * Overwrites both fields with the other response's references; a null argument throws
	 * NullPointerException.
	 */
	public void update(TrackerStatusResponse newStatus) {
		currentStatus = newStatus.currentStatus;
		lastChange = newStatus.lastChange;
	}
}
