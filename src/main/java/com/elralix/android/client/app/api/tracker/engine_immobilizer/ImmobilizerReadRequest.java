/*
 * Reads a tracker's engine immobilizer state from tracker/engine_immobilizer/read into an
 * ImmobilizerReadResponse, passing hash and tracker id upward.
 */
package com.elralix.android.client.app.api.tracker.engine_immobilizer;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class ImmobilizerReadRequest extends SingleTrackerRequest<ImmobilizerReadResponse> {

	public ImmobilizerReadRequest(String hash, int trackerId) {
		super("tracker/engine_immobilizer/read", ImmobilizerReadResponse.class, hash, trackerId);
	}
}
