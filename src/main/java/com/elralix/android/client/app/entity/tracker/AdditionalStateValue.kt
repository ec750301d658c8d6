/*
 * Pairs an arbitrary non-null value with the time it was updated.
 */
package com.elralix.android.client.app.entity.tracker

import org.joda.time.DateTime

data class AdditionalStateValue(
    val value: Any,
    val updated: DateTime
)
