package app.core

import com.elralix.xgps.client.app.R

/**
 * The units a task's durations are entered in, in spinner order, with their length in minutes and
 * their name (plural by quantity).
 */
enum class TimeUnit2(val minutes: Int, val pluralsRes: Int) {
    Minutes(1, R.plurals.timeUnitMinutes),
    Hours(60, R.plurals.timeUnitHours),
    Days(24 * 60, R.plurals.timeUnitDays)
}
