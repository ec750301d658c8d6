/*
 * Matches a payment system whose type is exactly "android_inapp"; PaymentSystemsCallback uses it
 * to find the in-app entry.
 */
package com.elralix.android.client.app.activity

import org.apache.commons.collections4.Predicate

import com.elralix.android.client.app.entity.PaymentSystem

object InAppSystemPredicate : Predicate<PaymentSystem> {
    override fun evaluate(paymentSystem: PaymentSystem) = paymentSystem.type == "android_inapp"
}
