/*
 * Names one service with its API URL and an optional static URL, which defaults to empty.
 */
package com.elralix.android.client.app.api.user_gateway

import androidx.annotation.Keep

@Keep
data class ServiceEntry(val id: String, val apiUrl: String, val staticUrl: String? = "")
