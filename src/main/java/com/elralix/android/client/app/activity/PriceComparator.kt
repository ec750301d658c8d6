package com.elralix.android.client.app.activity

import com.android.billingclient.api.SkuDetails

import java.util.Comparator

internal object PriceComparator : Comparator<SkuDetails> {
    /**
     * Negative when a's price is smaller, so sorting gives ascending order.
     */
    override fun compare(a: SkuDetails, b: SkuDetails) = (a.priceAmountMicros - b.priceAmountMicros).toInt()
}
