/*
 * Asks the server at tracker/alarm_mode/read for one tracker's alarm mode, parsed into an
 * AlarmModeReadResponse.
 */
package com.elralix.android.client.app.api.tracker.alarm_mode;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class AlarmModeReadRequest extends SingleTrackerRequest<AlarmModeReadResponse> {

	public AlarmModeReadRequest(String hash, int trackerId) {
		super("tracker/alarm_mode/read", AlarmModeReadResponse.class, hash, trackerId);
	}
}
