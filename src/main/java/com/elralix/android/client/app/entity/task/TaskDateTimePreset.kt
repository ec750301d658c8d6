/*
 * Date-range presets for tasks, each with a title, that compute their start and end from the
 * current moment. The companion builds the title list and maps a list position back to a preset,
 * and both rely on declaration order.
 */
package com.elralix.android.client.app.entity.task

import android.content.Context
import androidx.annotation.StringRes
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

enum class TaskDateTimePreset(@StringRes val titleResId: Int) {

  today(R.string.taskDatePresetToday),

  tomorrow(R.string.taskDatePresetTomorrow),

  currentWeek(R.string.taskDatePresetCurrentWeek),

  currentMonth(R.string.taskDatePresetCurrentMonth),

  nextWeek(R.string.taskDatePresetNextWeek),

  nextMonth(R.string.taskDatePresetNextMonth),

  custom(R.string.taskDatePresetCustom);

  fun endDateTime(): DateTime {
    // Ranges end at 23:59:59.000. Joda weeks start on Monday, so SUNDAY below is the last day of
    // the current week: a Wednesday gives the following Sunday.
    val now = DateTime().withTime(23, 59, 59, 0)
    return when (this) {
      today -> now
      tomorrow -> now.plusDays(1)
      currentWeek -> now.withDayOfWeek(DateTimeConstants.SUNDAY)
      currentMonth -> now.dayOfMonth().withMaximumValue()
      nextWeek -> now.withDayOfWeek(DateTimeConstants.SUNDAY).plusWeeks(1)
      // The month is advanced before its last day is taken, so January 31 gives the last day of
      // February.
      nextMonth -> now.plusMonths(1).dayOfMonth().withMaximumValue()
      // custom has no fixed range and returns the present moment.
      custom -> DateTime()
    }
  }

  fun startDateTime(): DateTime {
    val now = DateTime().withTime(0, 0, 0, 0)
    return when (this) {
      today -> now
      tomorrow -> now.plusDays(1)
      currentWeek -> now.withDayOfWeek(DateTimeConstants.MONDAY)
      currentMonth -> now.dayOfMonth().withMinimumValue()
      nextWeek -> now.withDayOfWeek(DateTimeConstants.MONDAY).plusWeeks(1)
      nextMonth -> now.withDayOfMonth(1).plusMonths(1)
      custom -> DateTime()
    }
  }

  companion object {

    fun presetTitleList(ctx: Context): List<String> {
      val list = mutableListOf<String>()
      values().forEach {
        list.add(ctx.getString(it.titleResId))
      }
      return list
    }

    fun getPresetByPosition(pos: Int): TaskDateTimePreset {
      // pos must be below the number of constants, or the array access throws.
      return values()[pos]
    }
  }
}
