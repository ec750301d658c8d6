/*
 * Registers a tracker through tracker/register_quick using only a name and an IMEI.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.entity.tracker.TrackerSettings;

public class TrackerRegisterQuickRequest
    extends AbstractTrackerRegisterRequest<TrackerRegisterQuickResponse> {
  public final String imei;

  public TrackerRegisterQuickRequest(String name, String imei) {
    // Passes no device id and builds settings from the name with 0 as the second argument; the
    // IMEI is sent in its own field.
    super("tracker/register_quick", null, new TrackerSettings(name, 0),
        TrackerRegisterQuickResponse.class);
    this.imei = imei;
  }
}
