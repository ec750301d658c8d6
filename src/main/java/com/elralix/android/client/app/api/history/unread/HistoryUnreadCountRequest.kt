/*
 * Builds an authorized history/unread/count call whose reply is read as
 * HistoryUnreadCountResponse.
 */
package com.elralix.android.client.app.api.history.unread

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

/**
 * Get count of unread tracker history entries
 */
class HistoryUnreadCountRequest(hash: String? = null, appType: AppType? = null)
: AuthorizedRequest<HistoryUnreadCountResponse>(
        "history/unread/count",
        HistoryUnreadCountResponse::class.java,
        hash,
        appType) {

    /**
     * Fixed at "tracker", so every instance asks only for unread tracker history counts.
     */
    val type: String = "tracker"

    override fun toString(): String = "HistoryUnreadCountRequest(type='$type') ${super.toString()}"
}
