package app.core

import android.view.View
import android.widget.TextView
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.xgps.client.app.R

/**
 * The grouped tracker list of the chat screen: only trackers whose model has a chat. `users`
 * holds a note per tracker id (e.g. a count of new messages) shown after the tracker's label.
 */
class ChatUsersAdapter(appData: TrackerStore?, activity: BaseActivity?) :
    TrackerListAdapter(appData!!, activity!!) {
    val users: MutableMap<Any, Any> = mutableMapOf()

    private fun chatTrackers(groupPosition: Int): List<TrackerInfo> {
        if (appData.groupedTrackers.size() <= groupPosition) return emptyList()
        val trackers = appData.groupedTrackers.valueAt(groupPosition) ?: return emptyList()
        return trackers.filter { appData.hasChat(it) }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): TrackerInfo? =
        chatTrackers(groupPosition).getOrNull(childPosition)

    override fun getChildrenCount(groupPosition: Int): Int = chatTrackers(groupPosition).size

    override fun bindTrackerView(view: View, trackerInfo: TrackerInfo) {
        super.bindTrackerView(view, trackerInfo)
        val note = users[trackerInfo.id] ?: return
        val name = view.findViewById<TextView>(R.id.trackerName)!!
        name.text = "${trackerInfo.label} ($note)"
    }
}
