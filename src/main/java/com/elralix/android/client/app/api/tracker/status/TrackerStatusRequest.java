/*
 * Reads a tracker's current status and last change from status/tracker/read; toString puts the
 * class name before the superclass's string.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class TrackerStatusRequest extends SingleTrackerRequest<TrackerStatusResponse> {

	public TrackerStatusRequest(String hash, int trackerId) {
		super("status/tracker/read", TrackerStatusResponse.class, hash, trackerId);
	}

	@Override
	public String toString() {
		return "TrackerStatusRequest" + super.toString();
	}
}
