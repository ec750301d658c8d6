/*
 * Fetches the current state of one tracker from tracker/get_state into a GetStateResponse; it
 * extends AuthorizedRequest directly and keeps its own trackerId field.
 */
package com.elralix.android.client.app.api.tracker.state;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class GetStateRequest extends AuthorizedRequest<GetStateResponse> {

	public final int trackerId;

	public GetStateRequest(int trackers, String hash) {
		super("tracker/get_state", GetStateResponse.class, hash);
		this.trackerId = trackers;
	}

	@Override
	public String toString() {
		return "GetStatesRequest{" +
				"trackers=" + trackerId +
				'}';
	}
}
