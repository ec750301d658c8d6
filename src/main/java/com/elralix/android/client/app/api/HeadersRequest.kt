/*
 * Its calls are sent as HEAD requests and return the response headers.
 */
package com.elralix.android.client.app.api

import com.elralix.android.client.app.api.response.HeadersResponse

class HeadersRequest(url: String, appType: AppType? = null) : ApiRequest<HeadersResponse>(url, HeadersResponse::class.java, appType)
