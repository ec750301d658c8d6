/*
 * Sends the order id, package name, product id and purchase token of an Android in-app purchase to
 * payment_system/android_inapp/pay under the caller's session, expecting a SuccessResponse.
 */
package com.elralix.android.client.app.api.billing;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class AndroidInappPayRequest extends AuthorizedRequest<SuccessResponse> {

  public String orderId;
  public String packageName;
  public String productId;
  public String purchaseToken;

  public AndroidInappPayRequest(String orderId, String packageName, String productId,
                                String purchaseToken, String sessionId) {

    // The session id goes to the authorized base together with the endpoint path and response
    // type.
    super("payment_system/android_inapp/pay", SuccessResponse.class, sessionId);
    this.orderId = orderId;
    this.packageName = packageName;
    this.productId = productId;
    this.purchaseToken = purchaseToken;
  }
}
