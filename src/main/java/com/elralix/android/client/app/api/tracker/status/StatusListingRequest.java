/*
 * Requests the status listings from status/listing/list; only the hash is passed, with no further
 * fields.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class StatusListingRequest extends AuthorizedRequest<StatusListingResponse> {

	public StatusListingRequest(String hash) {
		super("status/listing/list", StatusListingResponse.class, hash);
	}
}
