package core

import com.elralix.android.client.app.api.ApiError

/**
 * A non-2xx answer of the API: the request URL, the error status and the other keys of the body.
 */
class ApiException(
    val url: String,
    val status: ApiError?,
    val parameters: Map<String, Any>?
) : Exception("API error ${status?.code} at $url")
