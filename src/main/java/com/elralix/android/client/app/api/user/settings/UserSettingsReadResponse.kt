/*
 * Carries the UserSettings read from the settings endpoint; settings stays null until it is
 * assigned.
 */
package com.elralix.android.client.app.api.user.settings

import com.elralix.android.client.app.entity.user.UserSettings

class UserSettingsReadResponse {
  var settings: UserSettings? = null
  override fun toString(): String {
    return "UserSettingsReadResponse{" +
        "settings=" + settings +
        '}'.toString()
  }
}
