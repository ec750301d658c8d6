/*
 * Holds the payment system list from the list endpoint; getList returns the stored list itself.
 */
package com.elralix.android.client.app.api.billing;

import com.elralix.android.client.app.entity.PaymentSystem;

import java.util.List;

public class PaymentSystemResponse {

  private List<PaymentSystem> list;

  public List<PaymentSystem> getList() {
    return list;
  }

}
