/*
 * The answer read for TransactionListRequest: an entity list of TransactionEntity items.
 */
package com.elralix.android.client.app.api.billing

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.billing.TransactionEntity

class TransactionListResponse : EntityListResponse<TransactionEntity>()
