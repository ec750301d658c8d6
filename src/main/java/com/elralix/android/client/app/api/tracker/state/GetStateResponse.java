/*
 * Carries one tracker's SourceState on top of the UserTimeResponse fields; toString appends the
 * superclass's form after the state.
 */
package com.elralix.android.client.app.api.tracker.state;

import com.elralix.android.client.app.api.response.UserTimeResponse;
import com.elralix.android.client.app.entity.tracker.SourceState;

public class GetStateResponse extends UserTimeResponse {

	public SourceState state;

	@Override
	public String toString() {
		return "GetStateResponse{" +
				"states=" + state +
				"} " + super.toString();
	}
}
