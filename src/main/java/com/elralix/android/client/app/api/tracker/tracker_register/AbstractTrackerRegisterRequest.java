/*
 * Shared base for tracker registration requests: subclasses pick the endpoint and a response type
 * bounded by TrackerRegisterResponse, and supply the device id and settings sent with it.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.entity.tracker.TrackerSettings;

public abstract class AbstractTrackerRegisterRequest<T extends TrackerRegisterResponse> extends AuthorizedRequest<T> {

	public final String deviceId;
	/**
	 * Jackson's JsonUnwrapped writes the settings' properties at the request's top level instead
	 * of under a settings key.
	 */
	@JsonUnwrapped
	public final TrackerSettings settings;

	protected AbstractTrackerRegisterRequest(String method, String deviceId, TrackerSettings settings, Class<T> responseClass) {
		super(method, responseClass);
		this.deviceId = deviceId;
		this.settings = settings;
	}

	@Override
	public String toString() {
		return "AbstractTrackerRegisterRequest{" +
				"deviceId='" + deviceId + '\'' +
				", settings=" + settings +
				'}';
	}
}
