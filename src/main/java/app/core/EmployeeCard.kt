/*
 * Shows one tracker's assigned employee and schedule in a card. bindViews keeps references to the
 * card's text views and attaches ScheduleAdapter to the task list. updateState must run after
 * bindViews, since it dereferences those references. It refreshes the name, the empty-schedule
 * text, the list and the update time from employee, scheduleItems and updated. The adapter reads
 * scheduleItems directly, so the list shows that list's current contents whenever
 * notifyDataSetChanged runs.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.tracker.SourceState
import com.linearlistview.LinearListView
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime

/**
 * Card with the employee bound to the tracker and today's tasks and routes of the tracker. The
 * details screen sets employee and updated (the time the schedule was rebuilt) as they load.
 */
class EmployeeCard(
    context: Context,
    trackerId: Int,
    var employee: Employee?,
    private val scheduleItems: List<TaskEntry>,
    appData: TrackerStore,
) : Card(context, context.getString(R.string.employee_card_label), R.layout.card_employee, trackerId, appData) {
    /**
     * While this is null, the update-time line stays empty.
     */
    var updated: DateTime? = null
    private var employeeName: TextView? = null
    private var noTasksText: TextView? = null
    private var updatedTimeText: TextView? = null
    private val adapter = ScheduleAdapter()

    override fun getViewType(): Int = 11

    override fun bindViews(view: View) {
        employeeName = view.findViewById(R.id.employeeName)
        noTasksText = view.findViewById(R.id.noTasksText)
        view.findViewById<LinearListView>(R.id.taskList)!!.adapter = adapter
        updatedTimeText = IncludeUpdatedTimeBinding.bind(view.findViewById(R.id.includeUpdatedTime)).timeText
    }

    override fun updateState(state: SourceState?) {
        // Without an employee, a placeholder string is shown instead of a name.
        employeeName!!.text = employee?.employeeFullName ?: context.getString(R.string.employee_card_no_employee)
        noTasksText!!.visibility = if (scheduleItems.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
        val time = updated
        // The text is the updated label, then ": ", then the formatted date and time.
        updatedTimeText!!.text = if (time == null) "" else
            context.getString(R.string.updated_label) + ": " + DisplayFormatter.formatDateWithTime(time, context)
    }

    inner class ScheduleAdapter : BaseAdapter() {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = scheduleItems.size

        override fun getItem(position: Int): TaskEntry = scheduleItems[position]

        override fun getItemId(position: Int) = position.toLong()

        /** One row a task: its label and its status, e.g. "Deliver parcel: done". */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when one is passed in. The task row uses the sensor-card
            // item layout, whose label and value views take the task's label and status.
            val view = convertView ?: inflater.inflate(R.layout.card_sensors_item, parent, false)
            val task = getItem(position)
            // A task without a label shows a dash between spaces.
            view.findViewById<TextView>(R.id.sensorItemLabel)!!.text = task.label ?: " \u2014 "
            view.findViewById<TextView>(R.id.sensorItemValue)!!.text =
                task.status?.let { context.getString(it.stringRes) } ?: ""
            return view
        }
    }
}
