/*
 * Sets all outputs of a tracker in one call to tracker/output/set_all, answered with an empty
 * OutputSetAllResponse.
 */
package com.elralix.android.client.app.api.tracker.output;

import com.elralix.android.client.app.api.SingleTrackerRequest;

import java.util.List;

public class OutputSetAllRequest extends SingleTrackerRequest<OutputSetAllResponse> {
	/**
	 * The caller's list is stored as given, not copied.
	 */
	public final List<Boolean> outputs;

	public OutputSetAllRequest(String hash, int trackerId, List<Boolean> outputs) {
		super("tracker/output/set_all", OutputSetAllResponse.class, hash, trackerId);
		this.outputs = outputs;
	}
}
