/*
 * Retries registration of an existing tracker through tracker/register_retry, with a plugin id and
 * notification contacts.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class TrackerRegisterRetryRequest
    extends AuthorizedRequest<TrackerRegisterRetryResponse> {

  public final int trackerId;
  /**
   * Boxed so that a caller can pass null instead of a plugin id, unlike the primitive trackerId.
   */
  public final Integer pluginId;
  public final String notificationPhone;
  public final String notificationEmail;

  public TrackerRegisterRetryRequest(int trackerId, Integer pluginId,
      String notificationPhone, String notificationEmail) {
    // As in the other registration requests, no session id is passed to the base.
    super("tracker/register_retry", TrackerRegisterRetryResponse.class);
    this.trackerId = trackerId;
    this.pluginId = pluginId;
    this.notificationPhone = notificationPhone;
    this.notificationEmail = notificationEmail;
  }


  @Override
  public String toString() {
    // Prints the phone and email in full, followed by the base's description.
    return "TrackerRegisterRetryRequest{" +
        "trackerId=" + trackerId +
        ", pluginId=" + pluginId +
        ", notificationPhone='" + notificationPhone + '\'' +
        ", notificationEmail='" + notificationEmail + '\'' +
        '}' + " " + super.toString();
  }
}
