/*
 * Result of assigning a status: the StatusHistoryEntry recorded for the change, which toString
 * shows.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.commons.entity.status.StatusHistoryEntry;

public class AssignStatusResponse {

	public StatusHistoryEntry lastChange;

	@Override
	public String toString() {
		return "AssignStatusResponse{" +
				"lastChange=" + lastChange +
				'}';
	}
}
