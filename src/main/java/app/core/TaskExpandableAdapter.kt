/*
 * Groups tasks by their tracker id into an expandable list, with one header per tracker and one
 * row per task, and filters them by free text. Either applyFilter or the Filter's publishResults
 * fills filteredTasks, and rebuildGroups then buckets those tasks into tasksByGroup. Every count,
 * group and child lookup the list view makes reads from that map. Group positions follow the
 * SparseArray's ascending key order, so the group for tasks without a tracker (key 0) comes first
 * whenever it exists. Row and header binding fall back to appData, employeeList and tagArray for
 * labels, avatars, tags and the permissions that decide which menu actions to show.
 */
package app.core

import androidx.core.content.res.ResourcesCompat as DrawableLoader
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.google.android.material.internal.FlowLayout
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.xgps.client.app.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

/**
 * assignClickListener and deleteButtonClickListener receive the clicked menu button, whose tag
 * holds the task id.
 */
class TaskExpandableAdapter(
        private val inflater: LayoutInflater,
        private val fullTaskList: List<TaskEntry>,
        private val employeeList: List<Employee>,
        private val tagArray: SparseArray<TagEntity>,
        private val appData: TrackerStore,
        private val appType: AppType,
        private val context: Context,
        private val assignClickListener: View.OnClickListener,
        private val deleteButtonClickListener: View.OnClickListener) : BaseExpandableListAdapter(), Filterable {

    /**
     * Maps each tracker id, or 0 for tasks without one, to that group's tasks; it is rebuilt from
     * scratch on every rebuildGroups call.
     */
    private val tasksByGroup = SparseArray<MutableList<TaskEntry>>()
    /**
     * The tasks currently visible, either the full list or the last filter result, in the order
     * they came in.
     */
    private val filteredTasks = ArrayList<TaskEntry>()
    /**
     * The last constraint given to the filter, kept so that applyFilter can run the same search
     * again after the data changes.
     */
    private var filterText: CharSequence? = null

    /**
     * A null item leaves the recycled view exactly as it was.
     */
    private fun bindTaskView(view: View, item: TaskEntry?) {
        if (item == null) return
        view.findViewById<ImageView>(ViewIds.statusIcon).setImageResource(item.status.iconId)
        view.findViewById<TextView>(ViewIds.taskLabel).text = item.label
        view.findViewById<TextView>(ViewIds.taskPeriod).text = item.formatPeriod(context)
        if (item is RouteStartEndTaskEntry) {
            // For route tasks the address line shows a checkpoint count, so three checkpoint ids
            // select the plural form for 3.
            view.findViewById<TextView>(ViewIds.taskAddress).text = context.resources.getQuantityString(R.plurals.pointsOnRoute, item.checkpoint_ids.size, item.checkpoint_ids.size)
            view.findViewById<ImageView>(ViewIds.addressIcon).setImageResource(R.drawable.ic_route)
        } else {
            view.findViewById<TextView>(ViewIds.taskAddress).text = item.location.address
            view.findViewById<ImageView>(ViewIds.addressIcon).setImageResource(R.drawable.ic_marker)

        }
        // Hidden first, so a task with null tags does not show the tag chips left by the previous
        // task bound to this recycled view.
        view.findViewById<FlowLayout>(ViewIds.tagsLayout).visibility = GONE
        if (item.tags != null) {
            view.findViewById<FlowLayout>(ViewIds.tagsLayout).visibility = VISIBLE
            // Clearing is required because recycled rows would otherwise add chips on top of the
            // previous task's chips.
            view.findViewById<FlowLayout>(ViewIds.tagsLayout).removeAllViews()
            for (id in item.tags!!) {
                // Tag ids that are not in tagArray are skipped without making a chip.
                val tag = tagArray[id] ?: continue
                val tagTextView = LayoutInflater.from(context).inflate(R.layout.view_tag_textview, view.findViewById<FlowLayout>(ViewIds.tagsLayout), false) as TextView
                ContextCompat.getDrawable(context, R.drawable.tag_background)!!.let {
                    it.setColorFilter(tag.parsedColor, PorterDuff.Mode.SRC_IN)
                    tagTextView.setBackgroundDrawable(it)
                }
                tagTextView.text = tag.name
                // The text colour is chosen against the tag's own colour so the label stays
                // readable on the tinted background.
                tagTextView.setTextColor(ThemeUtils.contrastTextColor(tag.parsedColor, context))
                view.findViewById<FlowLayout>(ViewIds.tagsLayout).addView(tagTextView)
            }
        }

        // Reassigning needs the task to allow it, plus either no master user or the task-update
        // privilege.
        val canAssignTask = item.canBeReassigned() && (appData.masterUser == null || appData.privileges.isAllowTaskUpdate)
        // Deleting does not depend on the task, only on AppType.FSM and the same permission rule
        // as reassigning.
        val canDeleteTask = (appType == AppType.FSM) && (appData.masterUser == null || appData.privileges.isAllowTaskUpdate)
        // When neither action is allowed, the button is hidden and no click listener is set.
        if (!canDeleteTask && !canAssignTask) {
            view.findViewById<ImageView>(ViewIds.menuButton).visibility = GONE
            return
        }
        view.findViewById<ImageView>(ViewIds.menuButton).visibility = VISIBLE
        // The task id is stored on the button so that the outer listeners can tell which task was
        // clicked.
        view.findViewById<ImageView>(ViewIds.menuButton).tag = item.id
        view.findViewById<ImageView>(ViewIds.menuButton).setOnClickListener { showTaskMenu(view, canAssignTask, canDeleteTask, it) }
    }

    /**
     * The menu is anchored to the row's menu button, and v is the clicked button that is passed on
     * to the listeners.
     */
    private fun showTaskMenu(view: View, canAssignTask: Boolean, canDeleteTask: Boolean, v: View) {
        PopupMenuHelper(context, view.findViewById<ImageView>(ViewIds.menuButton)).also {
            it.inflate(R.menu.task_list_item_menu)
            it.menu.findItem(R.id.action_reassign).isVisible = canAssignTask
            it.menu.findItem(R.id.action_delete).isVisible = canDeleteTask
            it.setOnMenuItemClickListener { item -> handleMenuItem(v, item) }
        }.show()

    }

    /**
     * Returns true for the two handled actions, which tells the popup the click was consumed, and
     * false for any other item.
     */
    private fun handleMenuItem(v: View, menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_reassign -> {
                assignClickListener.onClick(v)
                true
            }
            R.id.action_delete -> {
                deleteButtonClickListener.onClick(v)
                true
            }
            else -> false
        }
    }

    /**
     * Only the haystack is lowercased, so callers must pass an already lowercased needle; a null
     * haystack never matches.
     */
    private fun containsText(hayStack: String?, needle: CharSequence): Boolean {
        return if (hayStack == null) false else hayStack.lowercase(Locale.getDefault()).contains(needle)
    }

    /**
     * Checks the label, then the address, then the tracker label, then tag names, then employee
     * names, and returns at the first match.
     */
    private fun matchesTask(task: TaskEntry, searchText: CharSequence): Boolean {
        if (task.label!!.lowercase(Locale.getDefault()).contains(searchText) || containsText(task.location?.address, searchText)) return true
        var tracker: TrackerInfo? = null

        if (task.trackerId != null)
            tracker = appData.findTracker(task.trackerId!!)
        var match = containsText(tracker?.label, searchText)
        if (match) return true

        if (task.tags != null) {
            for (id in task.tags!!) {
                val tag = tagArray[id] ?: continue
                match = tag.name.lowercase(Locale.getDefault()).contains(searchText)
                if (match) return true
            }
        }

        var employee: Employee? = null
        if (task.trackerId != null)
            // The employee is the first one whose trackerId equals the task's; tasks without a
            // tracker can match only on label, address or tags.
            employee = employeeList.firstOrNull { it.trackerId == task.trackerId }

        return (employee != null && (containsText(employee.firstName, searchText) || containsText(employee.lastName, searchText) || containsText(employee.middleName, searchText)))

    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Falls back to 0 when the child or its id is null.
        return getChild(groupPosition, childPosition)?.id?.toLong() ?: 0L
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused as it is, so bindTaskView must reset every field it sets.
        val view = convertView ?: inflater.inflate(R.layout.view_task_item, null)
        bindTaskView(view, getChild(groupPosition, childPosition))
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Looks up the group's key by position and then its list, which rebuildGroups never leaves
        // empty.
        return tasksByGroup[getGroup(groupPosition)].size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * A null constraint returns null values, which publishResults ignores, so the current
             * grouping stays.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                filterText = constraint
                val filterResults = FilterResults()
                val filteredValues = ArrayList<TaskEntry>()
                if (constraint != null) {
                    if (!fullTaskList.isEmpty()) {
                        val searchText = constraint.toString().lowercase(Locale.getDefault())
                        for (taskEntry in fullTaskList) {
                            val match = matchesTask(taskEntry, searchText)

                            // An empty search keeps every task, so filtering by "" restores the
                            // full list.
                            if (searchText.isEmpty() || match) {
                                filteredValues.add(taskEntry)
                            }
                        }
                    }
                    // An empty fullTaskList still yields an empty list here, which clears all
                    // groups once published.
                    filterResults.values = ArrayList(filteredValues)
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // Skipping null values keeps the previous filteredTasks in place.
                if (filterResults.values == null) return
                filteredTasks.clear()
                filteredTasks.addAll(filterResults.values as ArrayList<TaskEntry>)
                rebuildGroups()
            }
        }
    }

    override fun getGroupCount(): Int {
        return tasksByGroup.size()
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Group ids are tracker ids, which keeps them stable across rebuilds as hasStableIds
        // promises.
        return getGroup(groupPosition).toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.view_task_header, parent, false)
        view.findViewById<ImageView>(ViewIds.expandIcon).setImageDrawable(DrawableLoader.getDrawable(context.resources, if (isExpanded) R.drawable.ic_dropdown else R.drawable.ic_dropdown_up, context.theme))
        val trackerId = getGroup(groupPosition)
        // Initials are cleared on every bind and set again only for the coloured-circle avatar.
        view.findViewById<TextView>(ViewIds.avatarInitials).text = ""
        if (trackerId != 0) {
            val tracker = appData.findTracker(trackerId)
            if (appType != AppType.FSM) {
                view.findViewById<TextView>(ViewIds.trackerLabel).visibility = VISIBLE
                // Outside AppType.FSM the tracker label is shown, and it is left blank when
                // appData has no such tracker.
                view.findViewById<TextView>(ViewIds.trackerLabel).text = tracker?.label ?: ""
            } else view.findViewById<TextView>(ViewIds.trackerLabel).visibility = GONE
            view.findViewById<CircleImageView>(ViewIds.avatarImage).visibility = VISIBLE
            view.findViewById<CircleImageView>(ViewIds.avatarImage).setImageDrawable(AvatarLoader.getDefaultAvatar(context))
            // The avatar is reset to the default image with no background, so a recycled header
            // does not keep the previous employee's avatar.
            view.findViewById<CircleImageView>(ViewIds.avatarImage).background = null
            val employee = employeeList.firstOrNull { it.trackerId == trackerId }
            if (employee == null)
                // Without a matching employee, AppType.FSM falls back to the tracker label and
                // other types show the anonymous string.
                view.findViewById<TextView>(ViewIds.employeeName).text = if (appType == AppType.FSM && tracker != null) tracker.label else context.getString(R.string.anonymous)
            else {
                view.findViewById<TextView>(ViewIds.employeeName).text = employee.employeeFullName
                // Avatar order: the icon id first, then the avatar file name, and finally a
                // coloured circle with initials.
                if (employee.iconId != null)
                    AvatarLoader.loadIcon(employee.iconId!!, view.findViewById<CircleImageView>(ViewIds.avatarImage), view.context!!)
                else if (! TextUtils.isEmpty(employee.avatarFileName))
                    AvatarLoader.loadAvatar(employee.avatarFileName, view.findViewById<CircleImageView>(ViewIds.avatarImage)!!, view.context!!)
                else {
                    GradientDrawable().also {
                        it.shape = GradientDrawable.OVAL
                        it.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f,
                                0f, 0f, 0f, 0f)
                        it.setColor(ThemeUtils.getDefaultColor(context))
                    }.let {
                        // A transparent image lets the oval background and the initials on top of
                        // it show through.
                        view.findViewById<CircleImageView>(ViewIds.avatarImage).setImageResource(android.R.color.transparent)
                        view.findViewById<CircleImageView>(ViewIds.avatarImage)!!.background = it
                    }
                    view.findViewById<TextView>(ViewIds.avatarInitials).text = employee.employeeInitials
                }
            }

        } else {
            // Group 0 holds the tasks without a tracker
            view.findViewById<TextView>(ViewIds.employeeName).text = (context.getString(R.string.taskStatusUnassigned)).let {
                // Capitalises only the first letter of the resource string and leaves the rest
                // unchanged.
                it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1)
            }
            view.findViewById<TextView>(ViewIds.trackerLabel).visibility = GONE
            // INVISIBLE rather than GONE keeps the avatar's space, so the name stays aligned with
            // the other headers.
            view.findViewById<CircleImageView>(ViewIds.avatarImage).visibility = INVISIBLE
        }
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChild(groupPosition: Int, childPosition: Int): TaskEntry? {
        // Only the group position is checked against the group count before the lookup.
        if (tasksByGroup.size() <= groupPosition) return null
        return tasksByGroup[getGroup(groupPosition)][childPosition]
    }

    override fun getGroup(groupPosition: Int): Int {
        // Positions map to keys in ascending key order, so with groups 0 and 5, position 0 is the
        // unassigned group.
        return tasksByGroup.keyAt(groupPosition)
    }

    /**
     * filterListener runs only after an asynchronous filter pass; an empty filterText rebuilds the
     * groups right away.
     */
    fun applyFilter(filterListener: () -> Unit) {
        filteredTasks.clear()
        filteredTasks.addAll(fullTaskList)
        if (!TextUtils.isEmpty(filterText)) {
            filter.filter(filterText) {
                filterListener()
            }
        } else rebuildGroups()
    }

    fun rebuildGroups() {
        tasksByGroup.clear()
        for (task in filteredTasks) {
            // Tasks without a tracker go to group 0
            val trackerId = task.trackerId ?: 0
            // Example: tasks with tracker ids 5, null and 5 yield group 0 with one task and group
            // 5 with two.
            val filteredTracks = tasksByGroup[trackerId] ?: ArrayList()
            // An equal task already in the group is not added a second time.
            if (! filteredTracks.contains(task))
                filteredTracks.add(task)
            tasksByGroup.put(trackerId, filteredTracks)
        }
        // Tells the list view to query counts and views again from the new map.
        notifyDataSetChanged()
    }
}
