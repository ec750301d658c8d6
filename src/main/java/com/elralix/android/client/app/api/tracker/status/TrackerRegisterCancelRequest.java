/*
 * Sends a tracker id to tracker/corrupt and expects a SuccessResponse; its constructor passes no
 * hash to the superclass, only the path and response class.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class TrackerRegisterCancelRequest extends AuthorizedRequest<SuccessResponse> {

	public final int trackerId;

	public TrackerRegisterCancelRequest(int trackerId) {
		super("tracker/corrupt", SuccessResponse.class);
		this.trackerId = trackerId;
	}
}
