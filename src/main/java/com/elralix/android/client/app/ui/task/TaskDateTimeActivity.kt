/*
 * Lets the user edit a task's time window (a start and end DateTime) and three minute counts
 * (delay, minimum stay, minimum arrival), then returns them to the caller in a result Intent.
 * onCreate loads the values from the saved-state Bundle or, on first launch, from the launching
 * Intent's extras. It then fills the preset and unit spinners, renders the fields and attaches
 * listeners, in that order. Date and time pickers validate each new value before storing it and
 * switch the preset spinner to custom. Text watchers and unit spinners recompute the minute fields
 * and toggle the inline error labels. Save checks every error rule before building the result, and
 * leaving with unsaved edits asks for confirmation.
 */
package com.elralix.android.client.app.ui.task

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.core.BaseActivity
import app.core.DisplayFormatter
import app.core.TimeUnit2
import app.core.TimeUnitsAdapter
import com.elralix.android.client.app.entity.task.TaskDateTimePreset
import com.elralix.android.client.app.entity.task.TaskDateTimePreset.custom
import com.elralix.android.client.app.entity.task.TaskDateTimePreset.today
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

@SuppressLint("InflateParams")
class TaskDateTimeActivity : BaseActivity() {
    /**
     * View lookups are lazy, so each one resolves on first access; that access must come after
     * setContentView in onCreate.
     */
    private val spTimePresets by lazy { findViewById<Spinner>(R.id.spTimePresets) }
    private val switchAllDay by lazy { findViewById<CompoundButton>(R.id.switchAllDay) }
    private val tvDateFrom by lazy { findViewById<TextView>(R.id.tvDateFrom) }
    private val tvTimeFrom by lazy { findViewById<TextView>(R.id.tvTimeFrom) }
    private val tvDateTo by lazy { findViewById<TextView>(R.id.tvDateTo) }
    private val tvTimeTo by lazy { findViewById<TextView>(R.id.tvTimeTo) }
    private val delayEditText by lazy { findViewById<EditText>(R.id.delayEditText) }
    private val delayUnitsSpinner by lazy { findViewById<Spinner>(R.id.delayUnitsSpinner) }
    private val ivDelayHelp by lazy { findViewById<View>(R.id.ivDelayHelp) }
    private val tvOvDelay by lazy { findViewById<TextView>(R.id.tvOvDelay) }
    private val durationEditText by lazy { findViewById<EditText>(R.id.durationEditText) }
    private val durationUnitsSpinner by lazy { findViewById<Spinner>(R.id.durationUnitsSpinner) }
    private val ivDurationHelp by lazy { findViewById<View>(R.id.ivDurationHelp) }
    private val tvOvDuration by lazy { findViewById<TextView>(R.id.tvOvDuration) }
    private val ignoreEditText by lazy { findViewById<EditText>(R.id.ignoreEditText) }
    private val ignoreUnitsSpinner by lazy { findViewById<Spinner>(R.id.ignoreUnitsSpinner) }
    private val ivIgnoreHelp by lazy { findViewById<View>(R.id.ivIgnoreHelp) }
    private val tvOvIgnore by lazy { findViewById<TextView>(R.id.tvOvIgnore) }
    private val btnSave by lazy { findViewById<View>(R.id.btnSave) }

    /**
     * Set from EXTRA_ID in onCreate; true only when the extras hold an EXTRA_ID of 0, because a
     * missing extras bundle compares null with 0.
     */
    private var isNewTask = false
    /**
     * The three counts are stored in minutes, whatever unit their spinner shows. Text watchers,
     * unit spinners and the saved-state restore all write them.
     */
    private var delayMinutes = 0
    private var minStayMinutes = 0
    private var minArrivalMinutes = 0
    /**
     * Both dates are assigned in onCreate before any view setup reads them. The picker handlers
     * keep dateFrom strictly before dateTo, but preset selection assigns both without that check.
     */
    private lateinit var dateFrom: DateTime
    private lateinit var dateTo: DateTime

    /**
     * DatePickerDialog reports a 0-based month while Joda uses 1 to 12, so March arrives as 2 and
     * is stored as 3. withDate keeps the existing time of day.
     */
    private fun onDateToPicked(picker: DatePicker, year: Int, month: Int, day: Int) {

        // Correcting back human month index back to 1-based.
        val newFinishDate = dateTo.withDate(year, month + 1, day)

        if (!isValidEndDate(newFinishDate)) return

        dateTo = newFinishDate

        (spTimePresets.setSelection(custom.ordinal))

        updateDateViews()
    }

    /**
     * Opens a time picker seeded with the current start hour and minute, in 12- or 24-hour style
     * to match the device setting.
     */
    private fun onDateFromTimeClick(view: View) {

        val listener = TimePickerDialog.OnTimeSetListener { picker, hour, minute ->
            onTimeFromPicked(picker, hour, minute)
        }

        val hour = dateFrom.hourOfDay
        val minute = dateFrom.minuteOfHour
        val is24HourView = DateFormat.is24HourFormat(this)


        val dialog = TimePickerDialog(this, listener, hour, minute, is24HourView)

        dialog.show()
    }

    private fun onTimeFromPicked(picker: TimePicker, hour: Int, minute: Int) {
        // Seconds and milliseconds are zeroed and the date part is kept. The value is only
        // assigned if it is still strictly before dateTo.
        val newStartDate = dateFrom.withTime(hour, minute, 0, 0)

        if (!isValidStartDate(newStartDate)) return

        dateFrom = newStartDate

        (spTimePresets.setSelection(custom.ordinal))

        updateDateViews()
    }

    private fun onDateToTimeClick(view: View) {

        val listener = TimePickerDialog.OnTimeSetListener { picker, hour, minute ->
            onTimeToPicked(picker, hour, minute)
        }

        val hour = dateTo.hourOfDay
        val minute = dateTo.minuteOfHour
        val is24HourView = DateFormat.is24HourFormat(this)

        val dialog = TimePickerDialog(this, listener, hour, minute, is24HourView)

        dialog.show()
    }

    /**
     * The end time must pass both end rules: strictly after dateFrom and not in the past. A
     * rejected time leaves dateTo unchanged.
     */
    private fun onTimeToPicked(picker: TimePicker, hour: Int, minute: Int) {

        // validate
        val newFinishDate = dateTo.withTime(hour, minute, 0, 0)
        if (!isValidEndDate(newFinishDate)) return

        dateTo = dateTo.withTime(hour, minute, 0, 0)

        (spTimePresets.setSelection(custom.ordinal))

        updateDateViews()
    }

    private fun onDelayHelpClick(view: View) {
        val message = getString(R.string.taskDateTimeDelayHelp)
        showHelpPopup(message, view)
    }

    /**
     * All three watchers skip empty text, so clearing a field keeps the last minute value. The
     * text is read as a whole number and multiplied by the minutes of the unit currently selected
     * in the paired spinner.
     */
    private fun addTextWatchers() {
        delayEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (!text.isNullOrEmpty()) {
                    (delayUnitsSpinner.adapter as TimeUnitsAdapter).setQuantity(text.toString().toInt())
                    val timeUnits = delayUnitsSpinner.selectedItem as TimeUnit2
                    delayMinutes = text.toString().toInt() * timeUnits.minutes
                    updateDelayError()
                }
            }

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        durationEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (!text.isNullOrEmpty()) {
                    (durationUnitsSpinner.adapter as TimeUnitsAdapter).setQuantity(text.toString().toInt())
                    val timeUnits = durationUnitsSpinner.selectedItem as TimeUnit2
                    // The duration also feeds the ignore rule, which compares the arrival minutes
                    // with this value, so both error labels are refreshed.
                    minStayMinutes = text.toString().toInt() * timeUnits.minutes
                    updateDurationError()
                    updateIgnoreError()
                }
            }

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        ignoreEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (!text.isNullOrEmpty()) {
                    (ignoreUnitsSpinner.adapter as TimeUnitsAdapter).setQuantity(text.toString().toInt())
                    val timeUnits = ignoreUnitsSpinner.selectedItem as TimeUnit2
                    minArrivalMinutes = text.toString().toInt() * timeUnits.minutes
                    updateIgnoreError()
                }
            }

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

    }

    /**
     * Offers save or discard. Save goes through the same error check as the save button, so a
     * dialog dismissed with errors leaves the user on this screen.
     */
    private fun confirmDiscardChanges() {
        AlertDialog.Builder(this)
            .setMessage(R.string.taskDateTimeUnsavedDataDialogText)
            .setPositiveButton(R.string.save, ::onUnsavedSave)
            .setNegativeButton(R.string.discard, ::onUnsavedDiscard)
            .show()
    }

    /**
     * When errors are present, hasErrors has already shown a toast and revealed the labels, and
     * the screen stays open for correction.
     */
    private fun onUnsavedSave(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (hasErrors()) {
            return
        }
        saveAndFinish()
        finish()
    }

    private fun onUnsavedDiscard(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    /**
     * Setting the popup focusable together with a transparent background drawable lets a touch
     * outside the popup close it. The popup appears just below the help icon that was tapped.
     */
    private fun showHelpPopup(message: String, ancor: View) {
        hideKeyboard()

        val popup = PopupWindow(this)
        popup.contentView = layoutInflater.inflate(R.layout.view_help_popup, null)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        popup.contentView.findViewById<TextView>(R.id.helpText).text = message

        popup.isTouchable = true
        popup.isFocusable = true
        popup.showAsDropDown(ancor)
    }

    /**
     * Dates use Joda's locale short date style, and times go through DisplayFormatter. The three
     * minute counts are then written back into their text fields and unit spinners.
     */
    private fun updateDateViews() {
        tvDateFrom.text = DateTimeFormat.shortDate().print(dateFrom)
        tvDateTo.text = DateTimeFormat.shortDate().print(dateTo)

        tvTimeFrom.text = DisplayFormatter.formatTime(dateFrom, this)
        tvTimeTo.text = DisplayFormatter.formatTime(dateTo, this)

        setUnitFields(
            delayMinutes,
            delayEditText,
            delayUnitsSpinner
        )
        setUnitFields(
            minStayMinutes,
            durationEditText,
            durationUnitsSpinner
        )
        setUnitFields(
            minArrivalMinutes,
            ignoreEditText,
            ignoreUnitsSpinner
        )
    }

    /**
     * Chooses the largest whole unit for display. A total that divides evenly by the day unit is
     * shown in days at position 2. Otherwise a total that divides evenly by the hour unit is shown
     * in hours at position 1, and anything else is shown in minutes at position 0. Zero fails the
     * > 0 guards, so it shows "0" at position 0.
     */
    private fun setUnitFields(totalMinute: Int, textField: EditText, spinner: Spinner) {
        var minute = totalMinute
        if (minute > 0 && minute % TimeUnit2.Days.minutes == 0) {
            minute /= TimeUnit2.Days.minutes
            textField.text = Editable.Factory.getInstance().newEditable(minute.toString())
            spinner.setSelection(2)
        } else {
            val hour = minute > 0 && minute % TimeUnit2.Hours.minutes == 0
            if (hour) minute /= TimeUnit2.Hours.minutes
            textField.text = Editable.Factory.getInstance().newEditable(minute.toString())
            spinner.setSelection(if (hour) 1 else 0)
        }
    }

    private fun hasErrors(): Boolean {
        // Uses the non-short-circuit `or` so all three checks run and every error label is
        // updated, not just the first one that fails.
        val hasErrors = updateDurationError() or updateDelayError() or updateIgnoreError()

        if (hasErrors) {
            Toast.makeText(this, R.string.correctErrors, Toast.LENGTH_LONG).show()
        }

        return hasErrors
    }

    private fun updateDelayError(): Boolean {

        // The limit is 60 * 24 * 30 = 43200 minutes (30 days). 43200 passes and 43201 fails.
        val error = delayMinutes > 60 * 24 * 30

        // INVISIBLE rather than GONE keeps the label's space reserved, so the layout does not
        // shift when the error toggles.
        tvOvDelay.visibility = if (error) View.VISIBLE else View.INVISIBLE

        return error

    }

    private fun updateDurationError(): Boolean {

        val error = minStayMinutes > 60 * 24 * 30

        tvOvDuration.visibility = if (error) View.VISIBLE else View.INVISIBLE

        return error
    }

    private fun updateIgnoreError(): Boolean {
        // Arrival minutes may equal the stay minutes but not exceed them; for example, an arrival
        // of 30 with a stay of 20 is an error. The message includes the current stay in minutes.
        val error = minArrivalMinutes > minStayMinutes

        if (error) {
            tvOvIgnore.visibility = View.VISIBLE
            tvOvIgnore.text = getString(R.string.taskDateTimeIgnoreValueError, minStayMinutes)
        } else {
            tvOvIgnore.visibility = View.INVISIBLE
        }

        return error
    }

    /**
     * Only ordering is checked for a start, so a start in the past is accepted. A start equal to
     * dateTo is rejected.
     */
    private fun isValidStartDate(newStartDate: DateTime): Boolean {
        return if (dateTo.isAfter(newStartDate)) {
            true
        } else {
            Toast.makeText(this, R.string.taskErrorPeriodEndAfterStart, Toast.LENGTH_LONG).show()
            false
        }
    }

    private fun isValidEndDate(newFinishDate: DateTime): Boolean {
        // The ordering check runs first. An end equal to the start therefore shows the ordering
        // message even if it also lies in the past.
        return when {
            !newFinishDate.isAfter(dateFrom) -> {
                Toast.makeText(
                    this,
                    R.string.taskErrorPeriodEndAfterStart,
                    Toast.LENGTH_LONG
                ).show()
                false
            }
            newFinishDate.isBeforeNow -> {
                Toast.makeText(
                    this,
                    R.string.taskDateTimeMaxDateInFuture,
                    Toast.LENGTH_LONG
                ).show()
                false
            }
            else -> true
        }
    }

    /**
     * Compares the raw fields with the launching extras, not the all-day-adjusted values that
     * buildResultIntent produces. Bundle.getInt gives 0 for a missing key, and `?: 0` covers a
     * missing extras bundle.
     */
    private fun hasChanges(): Boolean {

        val fromChanged = dateFrom != (intent.extras?.get("EXTRA_FROM") as DateTime)
        if (fromChanged) {
            return true
        }
        val toChanged = dateTo != (intent.extras?.get("EXTRA_TO") as DateTime)
        if (toChanged) {
            return true
        }
        val delayChanged = delayMinutes != (intent.extras?.getInt("EXTRA_DELAY") ?: 0)
        if (delayChanged) {
            return true
        }
        val minStayChanged = minStayMinutes != (intent.extras?.getInt("EXTRA_MIN_STAY") ?: 0)
        if (minStayChanged) {
            return true
        }
        val minArrivalChanged =
            minArrivalMinutes != (intent.extras?.getInt("EXTRA_MIN_ARRIVAL") ?: 0)
        if (minArrivalChanged) {
            return true
        }
        return false
    }

    /**
     * Each unit adapter is built with the current minute total. Changing the unit multiplies the
     * typed number again, so "2" in hours becomes 120 minutes and in minutes becomes 2.
     */
    private fun setupDelaySpinner() {
        delayUnitsSpinner.adapter =
            TimeUnitsAdapter(
                this,
                delayMinutes
            )

        delayUnitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Items that are not TimeUnit2 are ignored, and an empty text field leaves the
                // stored minutes untouched.
                val timeUnits = parent?.adapter?.getItem(position) as? TimeUnit2 ?: return
                if (delayEditText.text?.isEmpty() == true) return
                delayMinutes = delayEditText.text.toString().toInt() * timeUnits.minutes
                updateDelayError()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun setupDurationSpinner() {
        durationUnitsSpinner.adapter =
            TimeUnitsAdapter(
                this,
                minStayMinutes
            )

        durationUnitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val timeUnits = parent?.adapter?.getItem(position) as? TimeUnit2 ?: return
                if (durationEditText.text?.isEmpty() == true) return
                minStayMinutes = durationEditText.text.toString().toInt() * timeUnits.minutes
                updateDurationError()
                // As with the duration watcher, a new stay value can make or clear the ignore
                // error.
                updateIgnoreError()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun setupIgnoreSpinner() {
        ignoreUnitsSpinner.adapter =
            TimeUnitsAdapter(
                this,
                minArrivalMinutes
            )

        ignoreUnitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val timeUnits = parent?.adapter?.getItem(position) as? TimeUnit2 ?: return
                if (ignoreEditText.text?.isEmpty() == true) return
                minArrivalMinutes = ignoreEditText.text.toString().toInt() * timeUnits.minutes
                updateIgnoreError()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

    }

    private fun setupPresetSpinner() {

        val presetsAdapter = android.widget.ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            TaskDateTimePreset.presetTitleList(this)
        )

        spTimePresets.adapter = presetsAdapter
        // The initial selection is set before the listener is attached. It shows today only when
        // the dates exactly match isTodayPreset's window, and custom otherwise.
        spTimePresets.setSelection(if (isTodayPreset()) today.ordinal else custom.ordinal)
        spTimePresets.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                val preset = TaskDateTimePreset.getPresetByPosition(position)

                // Custom carries no dates of its own; picking it keeps whatever dateFrom and
                // dateTo hold.
                if (preset == custom) {
                    return
                }

                // Preset dates replace both fields without the start and end validation used by
                // the pickers.
                val startDateTime = preset.startDateTime()
                val endDateTime = preset.endDateTime()

                dateFrom = startDateTime
                dateTo = endDateTime

                updateDateViews()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        // Unit spinners are configured here so they exist before updateDateViews calls
        // setUnitFields on them in onCreate.
        setupDelaySpinner()
        setupDurationSpinner()
        setupIgnoreSpinner()
    }

    private fun isTodayPreset(): Boolean {
        // Today is local midnight to 23:59:59 of the same day. A window that differs by one second
        // is treated as custom.
        val startDate = DateTime.now().withTimeAtStartOfDay()
        val endDate = startDate.plusDays(1).minusSeconds(1)
        return dateFrom == startDate && dateTo == endDate
    }

    override fun onBackPressed() {

        // Leaves at once when nothing differs from the launching extras; otherwise the confirm
        // dialog decides.
        if (hasChanges()) {
            confirmDiscardChanges()
            return
        }

        super.onBackPressed()
    }

    private fun saveAndFinish() {
        // finish runs right after setting the result, so the caller receives it as this activity
        // closes.
        setResult(77, buildResultIntent())
        finish()
    }

    fun buildResultIntent(): Intent {
        val result = Intent()

        // With all-day on, the start moves to 00:00:00 of its day and the end to 23:59:59 of its
        // day; a dateTo of 14:30 becomes 23:59:59 on the same date. The fields themselves are not
        // changed.
        val dateFromAdjusted =
            if (switchAllDay.isChecked) dateFrom.withTimeAtStartOfDay() else dateFrom

        val dateToAdjusted = if (switchAllDay.isChecked)
            dateTo.withTimeAtStartOfDay().plusDays(1).minusSeconds(1)
        else dateTo

        // These keys match the ones onCreate reads, so the caller can pass the result back into
        // this screen unchanged.
        result.putExtra("EXTRA_FROM", dateFromAdjusted)
        result.putExtra("EXTRA_TO", dateToAdjusted)
        result.putExtra("EXTRA_DELAY", delayMinutes)
        result.putExtra("EXTRA_MIN_STAY", minStayMinutes)
        result.putExtra("EXTRA_MIN_ARRIVAL", minArrivalMinutes)
        return result
    }


    /**
     * Called after updateDateViews, so the initial text written into the minute fields happens
     * before the watchers exist and does not run them.
     */
    private fun setupListeners() {
        addTextWatchers()
        switchAllDay.setOnCheckedChangeListener(::onAllDayChecked)
        tvDateFrom.setOnClickListener(::onDateFromClick)
        tvDateTo.setOnClickListener(::onDateToClick)
        tvTimeFrom.setOnClickListener(::onDateFromTimeClick)
        tvTimeTo.setOnClickListener(::onDateToTimeClick)
        ivDelayHelp.setOnClickListener(::onDelayHelpClick)
        ivDurationHelp.setOnClickListener(::onDurationHelpClick)
        ivIgnoreHelp.setOnClickListener(::onIgnoreHelpClick)
        btnSave.setOnClickListener(::onSaveClick)
    }

    /**
     * Only hides the time fields. The stored times stay as they are until buildResultIntent widens
     * them to full days.
     */
    private fun onAllDayChecked(view: CompoundButton, isAllDay: Boolean) {
        tvTimeFrom.visibility = if (isAllDay) View.GONE else View.VISIBLE
        tvTimeTo.visibility = if (isAllDay) View.GONE else View.VISIBLE
    }

    private fun onDurationHelpClick(view: View) {
        val message = getString(R.string.taskDateTimeDurationHelp)
        showHelpPopup(message, view)
    }

    private fun onIgnoreHelpClick(view: View) {
        val message = getString(R.string.taskDateTimeIgnoreHelp)
        showHelpPopup(message, view)
    }

    /**
     * Saves only when none of the three minute rules fail.
     */
    private fun onSaveClick(view: View) {
        if (hasErrors()) {
            return
        }

        saveAndFinish()
    }


    private fun onDateFromClick(view: View) {

        val listener = DatePickerDialog.OnDateSetListener { picker, year, month, day ->
            onDateFromPicked(picker, year, month, day)
        }

        // correcting 1-based month here.
        val year = dateFrom.year
        // Joda months run from 1 to 12 and DatePickerDialog expects 0 to 11, so June (6) is passed
        // as 5.
        val month = dateFrom.monthOfYear - 1
        val day = dateFrom.dayOfMonth

        val dialog = DatePickerDialog(this, listener, year, month, day)
        dialog.show()
    }

    /**
     * A new date keeps the existing start time of day and must still be strictly before dateTo.
     */
    private fun onDateFromPicked(view: DatePicker, year: Int, month: Int, day: Int) {

        // Correcting back human month index back to 1-based.
        val newStartDate = dateFrom.withDate(year, month + 1, day)

        if (!isValidStartDate(newStartDate)) return

        dateFrom = newStartDate

        (spTimePresets.setSelection(custom.ordinal))

        updateDateViews()
    }

    /**
     * Opens a date picker seeded with dateTo; the choice goes through the end-date rules in
     * onDateToPicked.
     */
    private fun onDateToClick(view: View) {

        val listener = DatePickerDialog.OnDateSetListener { picker, year, month, day ->
            onDateToPicked(picker, year, month, day)
        }

        // correcting 1-based month here.
        val year = dateTo.year
        val month = dateTo.monthOfYear - 1
        val day = dateTo.dayOfMonth

        val dialog = DatePickerDialog(this, listener, year, month, day)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_task_datetime)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Saved state takes priority over the Intent, so edits survive recreation. The keys are
        // shared with onSaveInstanceState.
        if (savedInstanceState != null) {
            dateFrom = savedInstanceState["EXTRA_FROM"] as DateTime
            dateTo = savedInstanceState["EXTRA_TO"] as DateTime
            delayMinutes = savedInstanceState.getInt("EXTRA_DELAY")
            minStayMinutes = savedInstanceState.getInt("EXTRA_MIN_STAY")
            minArrivalMinutes = savedInstanceState.getInt("EXTRA_MIN_ARRIVAL")
        } else {
            // EXTRA_FROM and EXTRA_TO are cast to non-null DateTime, so launching this screen
            // requires both extras.
            dateFrom = intent.extras?.get("EXTRA_FROM") as DateTime
            dateTo = intent.extras?.get("EXTRA_TO") as DateTime
            delayMinutes = intent.extras?.getInt("EXTRA_DELAY") ?: 0
            minStayMinutes = intent.extras?.getInt("EXTRA_MIN_STAY") ?: 0
            minArrivalMinutes = intent.extras?.getInt("EXTRA_MIN_ARRIVAL") ?: 0
        }

        isNewTask = intent.extras?.getInt("EXTRA_ID") == 0

        setupPresetSpinner()
        updateDateViews()
        setupListeners()

        // The all-day switch starts on only when the window already runs from the start of one day
        // to 23:59:59 of another. Its listener is already attached, so the time fields are hidden
        // too.
        if (dateFrom.withTimeAtStartOfDay() == dateFrom && dateTo.withTimeAtStartOfDay().plusDays(1)
                .minusSeconds(1) == dateTo
        ) {
            switchAllDay.isChecked = true
        }
    }

    /**
     * The up arrow goes through onBackPressed, so it shows the same unsaved-changes prompt.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stores the current working values under the same keys that onCreate reads. Joda DateTime is
     * Serializable, so it can be put in the Bundle directly.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("EXTRA_FROM", dateFrom)
        outState.putSerializable("EXTRA_TO", dateTo)
        outState.putInt("EXTRA_DELAY", delayMinutes)
        outState.putInt("EXTRA_MIN_STAY", minStayMinutes)
        outState.putInt("EXTRA_MIN_ARRIVAL", minArrivalMinutes)
    }

    /**
     * Overrides the base activity's hook with a no-op for this screen.
     */
    override fun navigateToLogin() {
    }
}
