/*
 * Types the group list reply as an EntityListResponse of Group entities.
 */
package com.elralix.android.client.app.api.group

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.tracker.Group

class GroupListResponse
: EntityListResponse<Group>()
