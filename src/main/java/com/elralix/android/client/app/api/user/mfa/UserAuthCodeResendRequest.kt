/*
 * Describes the "user/auth/code/resend" request, which carries a hash and expects a
 * SuccessResponse back.
 */
package com.elralix.android.client.app.api.user.mfa

import com.elralix.android.client.app.api.ApiRequest
import com.elralix.android.client.app.api.response.SuccessResponse

class UserAuthCodeResendRequest(val hash: String) : ApiRequest<SuccessResponse>(
  "user/auth/code/resend",
  SuccessResponse::class.java
)
