package com.elralix.android.client.app.api.billing

import com.elralix.android.client.app.api.TimeSpanRequest
import org.joda.time.DateTime

/**
 * The account's transactions in the period, of one tracker when trackerId is set.
 */
class TransactionListRequest(hash: String?, from: DateTime, to: DateTime, val trackerId: Int?) :
    TimeSpanRequest<TransactionListResponse>("transaction/list", TransactionListResponse::class.java, hash, null, from, to)
