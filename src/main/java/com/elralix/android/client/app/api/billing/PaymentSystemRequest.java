/*
 * Asks payment_system/list, under the given session, for the available payment systems, parsed as
 * a PaymentSystemResponse.
 */
package com.elralix.android.client.app.api.billing;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class PaymentSystemRequest extends AuthorizedRequest<PaymentSystemResponse>{

  public PaymentSystemRequest(String sessionId) {
    super("payment_system/list", PaymentSystemResponse.class, sessionId);
  }
}
