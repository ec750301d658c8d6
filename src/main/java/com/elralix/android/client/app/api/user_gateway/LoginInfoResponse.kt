/*
 * Lists the platforms returned for a login by the login info request.
 */
package com.elralix.android.client.app.api.user_gateway

import androidx.annotation.Keep

@Keep
data class LoginInfoResponse(val platforms: List<UserPlatformInfo>)
