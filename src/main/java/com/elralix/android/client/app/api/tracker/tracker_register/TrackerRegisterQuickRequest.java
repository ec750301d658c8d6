/*
 * Registers a tracker by IMEI through tracker/register_quick.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

import com.elralix.android.client.app.entity.tracker.TrackerSettings;

public class TrackerRegisterQuickRequest extends AbstractTrackerRegisterRequest<TrackerRegisterQuickResponse> {

	public final String imei;

	public TrackerRegisterQuickRequest(String hash, String imei) {
		// No device id is sent; the hash goes into a new TrackerSettings together with 0.
		super("tracker/register_quick", null, new TrackerSettings(hash, 0), TrackerRegisterQuickResponse.class);
		this.imei = imei;
	}
}
