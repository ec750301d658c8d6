/*
 * Authorized request to "tracker/list" that takes only the optional hash and appType. It inherits
 * toString unchanged.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class TrackerListRequest(hash: String? = null, appType: AppType? = null)
    : AuthorizedRequest<TrackerListResponse>("tracker/list",
        TrackerListResponse::class.java, hash, appType)
