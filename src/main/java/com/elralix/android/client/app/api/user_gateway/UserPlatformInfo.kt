/*
 * Groups a platform's name with the service entries it offers.
 */
package com.elralix.android.client.app.api.user_gateway

import androidx.annotation.Keep

@Keep
data class UserPlatformInfo(val name: String, val services: List<ServiceEntry>)
