/*
 * Builds the "user/auth/code/verify" request from a hash and a code, and parses the reply into
 * UserAuthCodeVerifyRequestResponse.
 */
package com.elralix.android.client.app.api.user.mfa

import com.elralix.android.client.app.api.ApiRequest

data class UserAuthCodeVerifyRequest(val hash: String, val code: String) :
  ApiRequest<UserAuthCodeVerifyRequestResponse>(
    "user/auth/code/verify",
    UserAuthCodeVerifyRequestResponse::class.java
  )
