/*
 * List of Status entities returned for a listing; all behaviour comes from EntityListResponse.
 */
package com.elralix.android.client.app.api.tracker.status;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.commons.entity.status.Status;

public class StatusListResponse extends EntityListResponse<Status> {}
