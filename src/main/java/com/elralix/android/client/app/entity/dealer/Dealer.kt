/*
 * Holds a dealer's optional numeric id and UI domain, both nullable.
 */
package com.elralix.android.client.app.entity.dealer

data class Dealer(
        val id: Int? = null,
        val uiDomain: String? = null
)
