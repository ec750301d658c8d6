/*
 * Holds one key point with its distance, time and latitude and longitude, as a data class
 * extending AbstractIdentifiable.
 */
package com.elralix.android.client.app.entity.task

import com.elralix.android.commons.entity.AbstractIdentifiable

data class KeyPoint(
    val distance: Int,
    val time: Int,
    val lat: Double,
    val lng: Double
) : AbstractIdentifiable()
