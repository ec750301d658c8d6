/*
 * Builds an authorized tracker/group/list call with no parameters beyond the optional hash and
 * appType; its reply is read as GroupListResponse.
 */
package com.elralix.android.client.app.api.group

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

/**
 * List tracker groups
 */
class GroupListRequest(hash: String? = null, appType: AppType? = null)
: AuthorizedRequest<GroupListResponse>("tracker/group/list", GroupListResponse::class.java, hash, appType) {

    override fun toString(): String = "GroupListRequest() ${super.toString()}"
}
