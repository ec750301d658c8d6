/*
 * Reply to the unread history request, typed so its entries deserialize as TrackerHistoryEntry
 * items.
 */
package com.elralix.android.client.app.api.history.unread;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;

public class HistoryUnreadListResponse
      extends EntityListResponse<TrackerHistoryEntry>
{
}
