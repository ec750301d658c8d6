/*
 * Lists the statuses of one status listing via status/list, answered as a list of Status entities.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class StatusListRequest extends AuthorizedRequest<StatusListResponse> {

	public int listingId;

	public StatusListRequest(int listingId, String hash) {
		super("status/list", StatusListResponse.class, hash);
		this.listingId = listingId;
	}
}
