/*
 * Authorized request to "tracker/get_states" that asks for several tracker ids at once, given as
 * any Iterable.
 */
package com.elralix.android.client.app.api.tracker.state

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class GetStatesRequest(val trackers: Iterable<Int>,
				hash: String? = null,
				appType: AppType? = null
) : AuthorizedRequest<GetStatesResponse>("tracker/get_states",
		GetStatesResponse::class.java, hash, appType) {

	override fun toString(): String {
		// trackers holds the reference that was passed in. If that collection is mutable and
		// changes later, the change shows up here too.
		return "GetStatesRequest{trackers=$trackers} ${super.toString()}"
	}
}
