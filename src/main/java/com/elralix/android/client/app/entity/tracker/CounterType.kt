/*
 * Kinds of counter, each pairing a title string resource with a hint string resource for display.
 */
package com.elralix.android.client.app.entity.tracker

import androidx.annotation.StringRes
import com.elralix.xgps.client.app.R

enum class CounterType(
    @StringRes val titleId: Int,
    @StringRes val hintId: Int
) {
    ODOMETER(R.string.odometer_title, R.string.hint_odometer),
    ENGINE_HOURS(R.string.engine_hours_title, R.string.hint_engine_hours),
}
