/*
 * Requests the user's settings from "user/settings/read" and passes an optional hash and app type
 * to AuthorizedRequest, both null by default. Its text form prefixes the parent's toString output.
 */
package com.elralix.android.client.app.api.user.settings

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class UserSettingsReadRequest(
  hash: String? = null,
  appType: AppType? = null,
) : AuthorizedRequest<UserSettingsReadResponse>(
    "user/settings/read",
    UserSettingsReadResponse::class.java,
    hash,
    appType,
  ) {
  override fun toString(): String {
    return "UserSettingsReadRequest() ${super.toString()}"
  }
}
