/*
 * Returns the registered tracker's TrackerInfo as the value of a ValueResponse.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.response.ValueResponse;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;

public class TrackerRegisterResponse extends ValueResponse<TrackerInfo> {
}
