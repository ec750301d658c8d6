/*
 * Parses the demo credentials reply, mapping the JSON key "api_url" to apiUrl alongside static and
 * demo.
 */
package com.elralix.android.client.app.api.user_gateway

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class DemoCredentialsResponse(
    @JsonProperty("api_url") val apiUrl: String,
    val static: String,
    val demo: DemoCredentialsInfo
)
