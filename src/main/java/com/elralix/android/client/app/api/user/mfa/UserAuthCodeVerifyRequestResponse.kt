/*
 * Holds the hash returned after an auth code is verified.
 */
package com.elralix.android.client.app.api.user.mfa

data class UserAuthCodeVerifyRequestResponse(
  val hash: String,
)
