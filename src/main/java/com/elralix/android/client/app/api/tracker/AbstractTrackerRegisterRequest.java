/*
 * Shared base for tracker registration requests. It holds a device id and a TrackerSettings
 * object, and ties each subclass to its own endpoint and response type.
 */
package com.elralix.android.client.app.api.tracker;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.entity.tracker.TrackerSettings;

public abstract class AbstractTrackerRegisterRequest<T extends TrackerRegisterResponse>
    extends AuthorizedRequest<T> {
  public final String deviceId;

  @SuppressWarnings("unused")
  @JsonUnwrapped
  public final TrackerSettings settings;

  protected AbstractTrackerRegisterRequest(String url, String deviceId,
      TrackerSettings settings, Class<T> clazz) {
    // No session id is passed to the base here.
    super(url, clazz);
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
