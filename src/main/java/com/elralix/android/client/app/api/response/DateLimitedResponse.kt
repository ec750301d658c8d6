/*
 * Adds a mutable limitExceeded flag, false by default, to the list response and prints it ahead of
 * the list in toString.
 */
package com.elralix.android.client.app.api.response

open class DateLimitedResponse<T> : EntityListResponse<T>() {
    var limitExceeded: Boolean = false

    override fun toString(): String =
            "DateLimitedResponse{limitExceeded=$limitExceeded} ${super.toString()}"


}
