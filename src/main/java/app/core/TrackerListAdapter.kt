/*
 * Feeds an expandable list of trackers, grouped by group id, from the shared TrackerStore. Group
 * positions index into groupedTrackers by position, and each group's children are that entry's
 * tracker list. Group rows show the matching visible group's title, color and count. Child rows
 * show a status icon, the label and, for active trackers that are not parked, the speed. Filtering
 * only stores the query on the store; the notifyDataSetChanged that follows calls regroup before
 * the list redraws.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.GpsData
import com.elralix.android.client.app.entity.tracker.Group
import com.elralix.android.client.app.entity.tracker.MovementStatus
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.xgps.client.app.R
import org.apache.commons.collections4.CollectionUtils

/**
 * Subclasses can change how a child row is filled by overriding bindTrackerView, while position
 * lookup and view recycling stay here.
 */
open class TrackerListAdapter internal constructor(
    appData: TrackerStore,
    context: BaseActivity
) : BaseExpandableListAdapter(), Filterable {
    protected val appData: TrackerStore
    protected val context: BaseActivity
    protected val inflater: LayoutInflater
    private var storage: PreferenceStorage?
    private var expandGroups: Boolean = false

    init {
        this.appData = appData
        this.context = context
        `inflater` = context!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.storage = PreferenceStorage(context!!)
    }

    /**
     * Returns null instead of throwing when either position is out of range, for example group 3
     * when there are 3 groups, or child 5 in a group of 5. A null tracker list counts as empty.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): TrackerInfo? {
        if (appData.groupedTrackers.size() <= groupPosition) return null
        var trackers: List<TrackerInfo>? =
            appData.groupedTrackers.valueAt(groupPosition)
        if (trackers == null) {
            trackers = emptyList<TrackerInfo>()
        }
        if (trackers?.size!! > childPosition) return trackers[childPosition]
        else return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Falls back to the position when there is no tracker at that position. hasStableIds
        // returns false, so these ids are not relied on across data changes.
        val child: TrackerInfo? = getChild(groupPosition, childPosition)
        if (child != null)
            return child.id.toLong()
        else
            return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled row is reused as is, which is why every branch below resets the visibility
        // and flags it touches.
        val view = convertView
            ?: inflater!!.inflate(R.layout.drawer_item_tracker, parent, false)

        val trackerInfo = getChild(groupPosition, childPosition)
        // A missing tracker yields a hidden row rather than an error. isChildSelectable likewise
        // returns false for it.
        if (trackerInfo == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            bindTrackerView(view, trackerInfo)
        }
        return view
    }

    protected open fun bindTrackerView(view: View, trackerInfo: TrackerInfo) {
        val icon = view.findViewById<ImageView>(R.id.trackerStateIcon)
        val name = view.findViewById<TextView>(R.id.trackerName)
        val speed = view.findViewById<TextView>(R.id.trackerSpeed)

        // A row is activated only when a tracker is selected and its id equals this tracker's id.
        val activated = (if (appData.selectedTrackerId != null)
            trackerInfo.id == appData.selectedTrackerId
        else
            false)
        view.isActivated = activated

        val state: SourceState? = appData.sourceStates[trackerInfo.id]
        val blocked: Boolean = trackerInfo.source.blocked

        // The strike-through is cleared first because a recycled row may still carry it from a
        // blocked tracker. It is set again below only for blocked trackers.
        name.paintFlags = name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

        setStatusIcon(icon, state, blocked)
        // Being blocked takes precedence over any state, so a blocked tracker never shows speed.
        if (blocked) {
            name.paintFlags = name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            speed.visibility = View.GONE
        } else if (state == null) {
            speed.visibility = View.GONE
        } else {
            val gps: GpsData? = state.gps
            // Speed is shown only when GPS data exists, the connection is active and the tracker
            // is not parked. A moving tracker that has gone idle therefore hides its speed.
            if (gps != null && state.connectionStatus == ConnectionStatus.active &&
                state.movementStatus != MovementStatus.parked
            ) {
                speed.text = UnitFormatter.formatSpeed(
                    context!!, gps.speed, appData.userInfo?.measurementSystem
                )
                speed.visibility = View.VISIBLE
            } else {
                speed.visibility = View.GONE
            }
        }

        name.text = trackerInfo.label
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The list at this index is read directly, so the position must be below getGroupCount.
        return appData.groupedTrackers.valueAt(groupPosition).size
    }

    override fun getFilter(): Filter? {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread. It only stores the query and returns no results,
             * so publishResults just calls notifyDataSetChanged, whose regroup rebuilds
             * groupedTrackers.
             */
            protected override fun performFiltering(charSequence: CharSequence?): FilterResults? {
                appData.searchQuery = charSequence
                return null
            }

            protected override fun publishResults(
                charSequence: CharSequence?,
                filterResults: FilterResults?
            ) {
                notifyDataSetChanged()
            }
        }
    }

    override fun getGroup(groupPosition: Int): Any {
        // Gives the visible group whose id matches the key at this position, or null when no
        // visible group has that id.
        val id = appData.groupedTrackers.keyAt(groupPosition)
        return CollectionUtils.find(
            appData.visibleGroups
        ) { group: Group -> group.id == id }
    }

    override fun getGroupCount(): Int {
        return appData.groupedTrackers.size()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val key = appData.groupedTrackers.keyAt(groupPosition)
        val group: Group? = CollectionUtils.find(
            appData.visibleGroups
        ) { group -> group.id == key }
        val size = appData.groupedTrackers[key].size
        val view = convertView
            ?: inflater!!.inflate(R.layout.drawer_item_group, parent, false)
        val labelText = view.findViewById<TextView>(R.id.groupLabelText)
        val countText = view.findViewById<TextView>(R.id.groupTrackerNumbers)
        val colorLabel = view.findViewById<View>(R.id.groupColorLabel)
        // Without a matching visible group, the row shows the raw key as its title and a black
        // color label.
        labelText.text =
            if (group != null) group.title else key.toString()
        countText.text = context!!.getString(R.string.drawer_group_size, size)
        colorLabel.setBackgroundColor(if (group != null) group.colorInt else Color.BLACK)
        // When expandGroups is set, each group expands as its row is drawn. The parent must be an
        // ExpandableListView for the cast to succeed.
        if (expandGroups) {
            (parent as ExpandableListView).expandGroup(groupPosition)
        }
        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return getChild(groupPosition, childPosition) != null
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Children are counted across all groups, so two groups holding zero trackers each still
     * report empty.
     */
    override fun isEmpty(): Boolean {
        if (super.isEmpty()) {
            return true
        }
        var length =
            0
        for (i in 0 until groupCount) {
            length = length + getChildrenCount(i)
        }
        return length == 0
    }

    fun setExpandGroups(expandGroups: Boolean) {
        this.expandGroups = expandGroups
    }

    /**
     * Regrouping runs before the super call so that redrawn rows read freshly grouped data.
     */
    override fun notifyDataSetChanged() {
        appData.regroup()
        super.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun setStatusIcon(icon: ImageView, state: SourceState?, blocked: Boolean) {
            // A blocked tracker gets the coin icon whatever its state. A null state clears the
            // image.
            if (blocked) {
                icon.setImageResource(R.drawable.ic_coin)
            } else {
                if (state == null) {
                    icon.setImageBitmap(null)
                } else {
                    setConnectionIcon(icon, state.connectionStatus)
                }
            }
        }

        fun setConnectionIcon(icon: ImageView, connectionStatus: ConnectionStatus?) {
            var iconResId: Int
            // Active maps to green, idle to blue, and offline or signal_lost to red. Null or any
            // other status falls to grey.
            when (connectionStatus) {
                ConnectionStatus.active -> iconResId = R.drawable.circle_green
                ConnectionStatus.idle -> iconResId = R.drawable.circle_blue
                ConnectionStatus.offline, ConnectionStatus.signal_lost -> iconResId = R.drawable.circle_red
                else -> iconResId = R.drawable.circle_grey
            }
            icon.setImageResource(iconResId)
        }
    }
}
