/*
 * Orders transactions by timestamp with the newest first, because rhs is compared against lhs;
 * BalanceActivity sorts each loaded list with it.
 */
package com.elralix.android.client.app.activity

import com.elralix.android.client.app.entity.billing.TransactionEntity

import java.util.Comparator

import org.joda.time.DateTimeComparator

internal object TimestampComparator : Comparator<TransactionEntity> {

    override fun compare(lhs: TransactionEntity, rhs: TransactionEntity) =
        DateTimeComparator.getInstance().compare(rhs.timestamp, lhs.timestamp)
}
