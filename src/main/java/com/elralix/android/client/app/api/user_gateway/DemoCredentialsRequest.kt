/*
 * Asks "get_demo_credentials" for demo credentials as a GatewayRequest and parses the reply into
 * DemoCredentialsResponse.
 */
package com.elralix.android.client.app.api.user_gateway

import app.GatewayRequest
import com.elralix.android.client.app.api.ApiRequest

class DemoCredentialsRequest :
  ApiRequest<DemoCredentialsResponse>("get_demo_credentials", DemoCredentialsResponse::class.java),
  GatewayRequest
