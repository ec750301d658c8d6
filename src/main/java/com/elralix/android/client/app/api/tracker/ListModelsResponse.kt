/*
 * Response for the tracker model list request: an entity list of TrackerModelInfo with nothing
 * added.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo

class ListModelsResponse : EntityListResponse<TrackerModelInfo>()
