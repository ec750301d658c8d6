/*
 * Handles the payment-system list for BalanceActivity. It finds the in-app system, reads that
 * system's packages entry under one fixed key into skuPrices, and then connects billing when
 * prices exist or only refreshes the pay button otherwise.
 */
package com.elralix.android.client.app.activity

import common.ListUtils

import android.app.Activity

import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.billing.PaymentSystemResponse

internal class PaymentSystemsCallback(
    ctx: Activity,
    private val balanceActivity: BalanceActivity
) : ApiCallback<PaymentSystemResponse>(ctx) {
    override fun onSuccess(res: PaymentSystemResponse) {
        val androidInapp = ListUtils.find(res.list, InAppSystemPredicate)
        // A missing system, package map or key gives an empty map.
        val skuPrices = androidInapp?.packages?.get(
            "com.elralix.xgps.client.app") ?: HashMap()
        balanceActivity.skuPrices = skuPrices
        if (balanceActivity.skuPrices.isNotEmpty()) {
            balanceActivity.connectBilling()
        } else {
            balanceActivity.refreshPaymentButton()
        }
    }
}
