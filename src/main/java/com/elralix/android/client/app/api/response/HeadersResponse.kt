/*
 * Holds a response's OkHttp Headers in a single read-only property.
 */
package com.elralix.android.client.app.api.response

import okhttp3.Headers as KB

class HeadersResponse(
        val headers: KB
)
