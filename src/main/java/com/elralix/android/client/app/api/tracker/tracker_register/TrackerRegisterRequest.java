/*
 * Full tracker registration through tracker/register: besides the device id and settings held by
 * the base class it sends plugin id, model, phone, ICCID and activation code, and the reply
 * carries the registered TrackerInfo.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

import com.elralix.android.client.app.entity.tracker.TrackerSettings;

public class TrackerRegisterRequest extends AbstractTrackerRegisterRequest<TrackerRegisterResponse> {

	public final int pluginId;
	public final String model;
	public final String phone;
	public final String iccid;
	public final String activationCode;

	public TrackerRegisterRequest(String deviceId, TrackerSettings settings, int pluginId, String model, String phone, String iccid, String activationCode) {
		super("tracker/register", deviceId, settings, TrackerRegisterResponse.class);
		this.pluginId = pluginId;
		this.model = model;
		this.phone = phone;
		this.iccid = iccid;
		this.activationCode = activationCode;
	}

	/**
	 * Lists this class's fields, then appends the base class's deviceId and settings form.
	 */
	@Override
	public String toString() {
		return "TrackerRegisterRequest{" +
				"pluginId=" + pluginId +
				", model='" + model + '\'' +
				", phone='" + phone + '\'' +
				", iccid='" + iccid + '\'' +
				", activationCode='" + activationCode + '\'' +
				"} " + super.toString();
	}
}
