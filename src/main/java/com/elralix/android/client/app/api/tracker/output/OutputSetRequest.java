/*
 * Turns a single tracker output on or off through tracker/output/set, where OutputSetAllRequest
 * sets all of them in one call instead.
 */
package com.elralix.android.client.app.api.tracker.output;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class OutputSetRequest extends SingleTrackerRequest<OutputSetResponse> {
	public final Integer output;
	public final Boolean enable;

	public OutputSetRequest(String hash, int trackerId, Integer output, Boolean enable) {
		super("tracker/output/set", OutputSetResponse.class, hash, trackerId);
		this.output = output;
		this.enable = enable;
	}

	/**
	 * Prints output and enable, then appends the superclass's own string form.
	 */
	@Override
	public String toString() {
		return "OutputSetRequest{" +
				"output=" + output +
				", enable=" + enable +
				"} " + super.toString();
	}
}
