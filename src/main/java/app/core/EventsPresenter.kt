package app.core

import android.view.View
import android.widget.ListView
import android.widget.ViewFlipper
import com.elralix.android.client.app.api.history.unread.HistoryUnreadListRequest
import com.elralix.android.client.app.api.history.unread.HistoryUnreadListResponse
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.ui.MapActivity
import com.elralix.xgps.client.app.R
import core.HistoryAdapter
import core.PopupPaneController

/**
 * Unread events pane of the map screen: the user's unread tracker events (history/unread/list),
 * newest first, with the events that pushes bring while it is open. The options-menu action that
 * toggles it shows the unread count as a badge (MapActivity.onCreateOptionsMenu).
 */
class EventsPresenter(
    private val ctx: MapActivity,
    private val api: ApiClient,
    private val appData: TrackerStore
) : PopupPaneController {

    private val entries = mutableListOf<TrackerHistoryEntry>()
    private lateinit var adapter: HistoryAdapter
    private var pane: View? = null

    private val secondaryDrawer: ViewFlipper
        get() = ctx.findViewById<ViewFlipper>(R.id.secondaryDrawer)!!

    override val isVisible: Boolean
        get() = pane != null && secondaryDrawer.currentView === pane

    override fun setup() {
        val drawer = secondaryDrawer
        val view = ctx.layoutInflater.inflate(R.layout.pane_unread_events, drawer, false)
        drawer.addView(view)
        val list = view.findViewById<ListView>(R.id.unreadEventsList)!!
        adapter = HistoryAdapter(ctx.layoutInflater, entries)
        list.adapter = adapter
        list.emptyView = view.findViewById(R.id.unreadEventsEmpty)
        list.setOnItemClickListener { _, _, position, _ ->
            val location = entries.getOrNull(position)?.location
            if (location != null && location.isValid) ctx.mapProvider?.showLocation(location)
        }
        pane = view
    }

    override fun show(showAnimation: Boolean) {
        showPane(secondaryDrawer, pane ?: return, showAnimation)
        refresh()
    }

    override fun reset() {
        entries.clear()
        if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun refresh() {
        // Without a session there is nothing to ask for.
        if (StringHelper.isEmpty(api.sessionHash)) return
        api.send(HistoryUnreadListRequest(api.sessionHash), object : ApiCallback<HistoryUnreadListResponse>(ctx) {
            override fun onSuccess(response: HistoryUnreadListResponse) {
                entries.clear()
                response.list?.let { list -> entries.addAll(list.sortedByDescending { it.time }) }
                adapter.notifyDataSetChanged()
            }

            override fun onNetworkUnavailable() {
            }
        })
    }

    /**
     * An event opened on the map (a push or the events card brought it): listed first; the map
     * selects its tracker and shows its place.
     */
    fun addHistoryEntry(entry: TrackerHistoryEntry) {
        entries.removeAll { it.id == entry.id }
        entries.add(0, entry)
        if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
        val previous = appData.selectedTrackerId
        if (previous != entry.trackerId) {
            if (appData.isReady) {
                appData.setSelectedTrackerId(entry.trackerId)
                ctx.onTrackerSelected(entry.trackerId, previous)
            } else {
                // Before the trackers load: the stored selection is taken up with their states.
                ctx.preferenceStorage.setSelectedTrackerId(entry.trackerId)
            }
        }
        val location = entry.location
        if (location != null && location.isValid) ctx.mapProvider?.showLocation(location)
    }
}
