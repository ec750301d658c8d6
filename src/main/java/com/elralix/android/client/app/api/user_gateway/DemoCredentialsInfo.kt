/*
 * Holds a demo account's username and password, kept by @Keep from being removed during shrinking.
 */
package com.elralix.android.client.app.api.user_gateway

import androidx.annotation.Keep

@Keep
data class DemoCredentialsInfo(
    val username: String,
    val password: String
)
