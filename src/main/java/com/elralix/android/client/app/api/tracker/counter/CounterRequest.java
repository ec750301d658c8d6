/*
 * Reads one counter value of a tracker from tracker/counter/value/get; the type field picks which
 * counter, and the answer is a CounterResponse.
 */
package com.elralix.android.client.app.api.tracker.counter;

import com.elralix.android.client.app.api.SingleTrackerRequest;
import com.elralix.android.client.app.entity.tracker.CounterType;

public class CounterRequest extends SingleTrackerRequest<CounterResponse> {

	public CounterType type;

	public CounterRequest(int trackerId, CounterType type, String hash) {
		super("tracker/counter/value/get", CounterResponse.class, hash, trackerId);
		this.type = type;
	}
}
