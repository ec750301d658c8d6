/*
 * A tracker history answer: an entity list response holding TrackerHistoryEntry items.
 */
package com.elralix.android.client.app.api.history.tracker

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry

class HistoryTrackerListResponse : EntityListResponse<TrackerHistoryEntry>()
