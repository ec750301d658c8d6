/*
 * Assigns a status to a tracker via status/tracker/assign; the reply holds the resulting history
 * entry.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class AssignStatusRequest extends SingleTrackerRequest<AssignStatusResponse> {

	/**
	 * Set from the constructor's status argument.
	 */
	public int newStatusId;

	public AssignStatusRequest(int trackerId, int status, String hash) {
		super("status/tracker/assign", AssignStatusResponse.class, hash, trackerId);
		this.newStatusId = status;
	}
}
