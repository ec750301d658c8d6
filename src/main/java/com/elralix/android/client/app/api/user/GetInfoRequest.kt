/*
 * Both arguments default to null, so GetInfoRequest() is valid. Unlike the tracker requests, it
 * also forwards appType to AuthorizedRequest for the user/get_info call.
 */
package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class GetInfoRequest(
    hash: String?=null,
    appType: AppType?=null) : AuthorizedRequest<GetInfoResponse>(
        handlerName = "user/get_info",
        clazz = GetInfoResponse::class.java,
        hash = hash,
        appType = appType
) {
    override fun toString(): String {
        return "GetInfoRequest " + super.toString()
    }
}
