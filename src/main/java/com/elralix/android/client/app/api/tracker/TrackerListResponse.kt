/*
 * Unlike the other responses here, a plain data class that holds the TrackerInfo list directly.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.entity.tracker.TrackerInfo

data class TrackerListResponse(val list: List<TrackerInfo>)
