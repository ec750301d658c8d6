/*
 * StatusListing entities returned by status/listing/list, held by the inherited
 * EntityListResponse.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.commons.entity.status.StatusListing;

public class StatusListingResponse extends EntityListResponse<StatusListing> {}
