/*
 * Holds a fetched counter value, which stays 0 unless the response sets it.
 */
package com.elralix.android.client.app.api.tracker.counter;

public class CounterResponse {

	public double value = 0;

	@Override
	public String toString() {
		return "CounterResponse{" +
				"value=" + value +
				'}';
	}
}
