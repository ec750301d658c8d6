/*
 * Switches a tracker's engine immobilizer through tracker/engine_immobilizer/set; the reply is an
 * empty ImmobilizerSetResponse.
 */
package com.elralix.android.client.app.api.tracker.engine_immobilizer;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class ImmobilizerSetRequest extends SingleTrackerRequest<ImmobilizerSetResponse> {
	/**
	 * Desired state; boxed, so null is accepted here.
	 */
	public final Boolean enabled;

	public ImmobilizerSetRequest(String hash, int trackerId, Boolean enable) {
		super("tracker/engine_immobilizer/set", ImmobilizerSetResponse.class, hash, trackerId);
		this.enabled = enable;
	}
}
