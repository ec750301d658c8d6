/*
 * Builds the calendar row of a task form and, when editing is allowed, launches the date/time
 * picker with the task's current window. bind sets the icon, label, text and click behaviour on
 * every call, because the row view may be a recycled one. equals compares only what the row shows
 * (both ends of the window and editability), so the adapter's diff redraws the row when any of
 * them changes.
 */
package app.core

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.ui.task.TaskDateTimeActivity
import com.elralix.xgps.client.app.R

/**
 * The date/time window of a task. When editable, a click opens TaskDateTimeActivity with the
 * task's window (request 111); the host reads the result (code 77) back into the task.
 */
class DateFieldComponent(fieldId: String, private val task: TaskEntry, private val editable: Boolean) :
    FieldViewComponent(fieldId) {

    override val viewType: Int
        get() = R.layout.field_icon_text_field

    override fun bind(view: View) {
        view.findViewById<ImageView>(ViewIds2.fieldIcon).visibility = View.VISIBLE
        view.findViewById<ImageView>(ViewIds2.fieldIcon).setImageResource(R.drawable.ic_calendar)
        view.findViewById<TextView>(ViewIds2.fieldLabel).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds2.fieldLabel).setText(R.string.fieldTaskDateLabel)
        // Both ends must be set for formatPeriod to run; otherwise the text is cleared rather than
        // left over from a recycled row.
        view.findViewById<TextView>(ViewIds2.fieldText).text =
            if (task.from != null && task.to != null) task.formatPeriod(view.context) else ""
        if (editable) {
            view.setOnClickListener { openDateTime(it) }
        } else {
            // setOnClickListener marks the view clickable even when given null, so isClickable is
            // reset afterwards.
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    private fun openDateTime(view: View) {
        // When no activity is found from the view, the click does nothing.
        val activity = ActivityUtils.findActivity(view) ?: return
        val intent = Intent(activity, TaskDateTimeActivity::class.java)
        intent.putExtra("EXTRA_FROM", task.from)
        intent.putExtra("EXTRA_TO", task.to)
        intent.putExtra("EXTRA_DELAY", task.maxDelay)
        intent.putExtra("EXTRA_MIN_STAY", task.minStayDuration)
        intent.putExtra("EXTRA_MIN_ARRIVAL", task.minArrivalDuration)
        // A task without an id is sent as 0.
        intent.putExtra("EXTRA_ID", task.id ?: 0)
        activity.startActivityForResult(intent, 111)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as DateFieldComponent
        return task.from == other.task.from && task.to == other.task.to && editable == other.editable
    }

    /**
     * Only from is added to the base hash, so components that are equal share a hash.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + (task.from?.hashCode() ?: 0)
}
