/*
 * Asks tracker/alarm_mode/set to switch one tracker's alarm mode; the reply is an empty
 * AlarmModeSetResponse.
 */
package com.elralix.android.client.app.api.tracker.alarm_mode;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class AlarmModeSetRequest extends SingleTrackerRequest<AlarmModeSetResponse> {
	/**
	 * Boxed Boolean, so it may hold null.
	 */
	public final Boolean enabled;

	public AlarmModeSetRequest(String hash, int trackerId, Boolean enable) {
		super("tracker/alarm_mode/set", AlarmModeSetResponse.class, hash, trackerId);
		this.enabled = enable;
	}
}
