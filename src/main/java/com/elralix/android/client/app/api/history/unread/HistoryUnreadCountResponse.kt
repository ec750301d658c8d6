/*
 * Holds the unread tracker history count that the server reports.
 */
package com.elralix.android.client.app.api.history.unread

data class HistoryUnreadCountResponse(val count: Int)
