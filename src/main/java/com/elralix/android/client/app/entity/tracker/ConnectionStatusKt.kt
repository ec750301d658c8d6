/*
 * Upper limit of the 0 to 999 range required for sortingPriority.
 */
@file:JvmName("ConnectionStatusKt")

package com.elralix.android.client.app.entity.tracker

const val MAX_CONNECTION_STATUS_PRIORITY = 999
