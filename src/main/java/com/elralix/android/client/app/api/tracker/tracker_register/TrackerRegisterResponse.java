/*
 * Registration reply holding a TrackerInfo through the inherited ValueResponse.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

import com.elralix.android.client.app.api.response.ValueResponse;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;

public class TrackerRegisterResponse extends ValueResponse<TrackerInfo> {}
