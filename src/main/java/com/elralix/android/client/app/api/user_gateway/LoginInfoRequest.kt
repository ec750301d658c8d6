/*
 * Looks up a login's platforms through the "login_info" gateway request. The reply parses into
 * LoginInfoResponse, and toString shows the login.
 */
package com.elralix.android.client.app.api.user_gateway

import app.GatewayRequest
import com.elralix.android.client.app.api.ApiRequest

class LoginInfoRequest(val login: String) :
  ApiRequest<LoginInfoResponse>("login_info", LoginInfoResponse::class.java),
  GatewayRequest {
  override fun toString(): String {
    return "LoginInfoRequest {" +
        "login=" + login +
        '}'.toString()
  }
}
