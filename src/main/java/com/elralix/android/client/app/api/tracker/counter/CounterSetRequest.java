/*
 * Writes a value into one counter of a tracker through tracker/counter/value/set and expects a
 * SuccessResponse back.
 */
package com.elralix.android.client.app.api.tracker.counter;

import com.elralix.android.client.app.api.SingleTrackerRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;
import com.elralix.android.client.app.entity.tracker.CounterType;

public class CounterSetRequest extends SingleTrackerRequest<SuccessResponse> {

	public CounterType type;
	/**
	 * Boxed Float, so null can be passed, while the value read back in CounterResponse is a
	 * double.
	 */
	public Float value;

	public CounterSetRequest(int trackerId, CounterType type, Float value, String hash) {
		super("tracker/counter/value/set", SuccessResponse.class, hash, trackerId);
		this.type = type;
		this.value = value;
	}
}
