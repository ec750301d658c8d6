/*
 * Authorized request to "tracker/get_last_gps_point" for a single tracker id. hash has no default
 * here, so it must be passed, even as null.
 */
package com.elralix.android.client.app.api.tracker.last_gps_point

import com.elralix.android.client.app.api.AuthorizedRequest

class GetLastGpsPointRequest(
		hash: String?,
        val trackerId: Int
) : AuthorizedRequest<GetLastGpsPointResponse>("tracker/get_last_gps_point",
		GetLastGpsPointResponse::class.java, hash) {

	override fun toString(): String {
		// Labels the id as tracker.
		return "GetLastGpsPointRequest{tracker=$trackerId} ${super.toString()}"
	}
}
