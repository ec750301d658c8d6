/*
 * Retries registration of an existing tracker through tracker/register_retry, sending its id with
 * a plugin id and notification phone and email that may be null; no hash is passed to the
 * superclass.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class TrackerRegisterRetryRequest extends AuthorizedRequest<TrackerRegisterRetryResponse> {

	public final int trackerId;
	/**
	 * Boxed Integer, so it can be left null, unlike the primitive trackerId.
	 */
	public final Integer pluginId;
	public final String notificationPhone;
	public final String notificationEmail;

	public TrackerRegisterRetryRequest(int trackerId, Integer pluginId, String notificationPhone, String notificationEmail) {
		super("tracker/register_retry", TrackerRegisterRetryResponse.class);
		this.trackerId = trackerId;
		this.pluginId = pluginId;
		this.notificationPhone = notificationPhone;
		this.notificationEmail = notificationEmail;
	}

	/**
	 * Prints all four fields followed by the superclass's own string form.
	 */
	@Override
	public String toString() {
		return "TrackerRegisterRetryRequest{" +
				"trackerId=" + trackerId +
				", pluginId=" + pluginId +
				", notificationPhone='" + notificationPhone + '\'' +
				", notificationEmail='" + notificationEmail + '\'' +
				"} " + super.toString();
	}
}
