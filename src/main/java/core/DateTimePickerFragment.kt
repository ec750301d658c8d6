package core

import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.joda.time.LocalDateTime

/**
 * Dialog that picks a date and a time, starting from a given one, and hands the choice to its
 * callback. MapActivity keeps it under the tag "SUBLIME_PICKER" and shows it anew after a
 * configuration change with the same callback and start.
 */
class DateTimePickerFragment : DialogFragment() {

    interface Callback {
        fun onDateTimePicked(dateTime: LocalDateTime)
    }

    private var callback: Callback? = null
    private var startDateTime: LocalDateTime = LocalDateTime.now()

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun getCallback(): Callback = callback!!

    fun setStartDateTime(dateTime: LocalDateTime) {
        startDateTime = dateTime
    }

    fun getStartDateTime(): LocalDateTime = startDateTime

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val datePicker = DatePicker(ctx)
        // DatePicker months run 0..11, Joda months 1..12.
        datePicker.updateDate(startDateTime.year, startDateTime.monthOfYear - 1, startDateTime.dayOfMonth)
        val timePicker = TimePicker(ctx)
        timePicker.setIs24HourView(true)
        timePicker.hour = startDateTime.hourOfDay
        timePicker.minute = startDateTime.minuteOfHour
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(datePicker)
        layout.addView(timePicker)
        return AlertDialog.Builder(ctx)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                callback?.onDateTimePicked(
                    LocalDateTime(datePicker.year, datePicker.month + 1, datePicker.dayOfMonth,
                        timePicker.hour, timePicker.minute)
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
