/*
 * Shows the user's trackers as markers on a map and drives the UI around it: a tracker state card,
 * popup panes for tracks, unread events and event history, a status filter popup, a search view
 * and the options menu actions. Tracker states arrive through onStatesLoaded, which creates or
 * updates one marker per tracker in trackerPresenters and then restores or confirms the selection.
 * refreshMarkerVisibility applies the saved show type (0 all, 1 selected only, 2 selected
 * tracker's group) to each marker. onTrackerSelected binds the card, loads the tracker's status,
 * resets panes and saves the id. The map provider is chosen in onCreate and follows the activity
 * lifecycle, and broadcast receivers are registered in onStart and unregistered in onStop.
 */
package com.elralix.android.client.app.ui

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import app.core.Analytics
import app.core.ApiCallback
import app.core.CardTimeUpdater
import androidx.core.content.ContextCompat as ContextColors
import core.DateTimePickerFragment
import androidx.core.content.res.ResourcesCompat as DrawableLoader
import core.EventHistoryPresenter
import app.core.EventsPresenter
import core.FallbackMapProvider
import app.core.JsonHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcasts
import app.core.Logger
import core.MapComponent
import app.core.MapController
import core.MapInteractions
import core.MenuBadge
import androidx.core.view.MenuItemCompat as MenuItemHelper
import pub.devrel.easypermissions.AfterPermissionGranted as OnPermissionGranted
import pub.devrel.easypermissions.EasyPermissions as PermissionHelper2
import core.PlayServicesChecker
import core.PopupPaneController
import app.core.PushTokenRegistrar
import app.core.ServiceBannerController
import app.core.SessionHelper
import app.core.StringHelper
import app.core.TrackListScreen
import app.core.TrackerListAdapter
import core.TrackerMarker
import androidx.core.view.ViewCompat as ViewHelper
import app.core.ViewIds2
import app.core.setOnSingleClickListener
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tracker.last_gps_point.GetLastGpsPointRequest
import com.elralix.android.client.app.api.tracker.last_gps_point.GetLastGpsPointResponse
import com.elralix.android.client.app.api.tracker.status.TrackerStatusRequest
import com.elralix.android.client.app.api.tracker.status.TrackerStatusResponse
import com.elralix.android.client.app.api.user.AuditCheckinRequest
import com.elralix.android.client.app.api.user.session.renew.UserSessionRenewRequest
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.map.google.GoogleMapProvider
import com.elralix.android.client.app.ui.other.NewDetailsActivity
import com.elralix.android.client.app.ui.streaming.LiveStreamingActivity
import com.elralix.android.commons.entity.status.Status
import com.elralix.xgps.client.app.R
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

/**
 * Activity that displays trackers on a map
 */
@SuppressLint("InflateParams")
class MapActivity: MainDrawerActivity(),
        MapComponent.Listener,
        MapInteractions.Listener {

    /**
     * UI handlers that receive the activity as an explicit parameter and work on its appData,
     * preferenceStorage and adapter. appData.selectedStatuses holds the connection statuses whose
     * item checkbox is unchecked in the filter popup, so an empty set means every status is
     * checked.
     */
    companion object {
        private fun onCheckAllClicked(
            activity: MapActivity,
            filterLayout: View,
            v: View
        ) {
            // The alpha is reset to full because a partial selection shows the check-all box at
            // half alpha.
            val checkAllView = v.findViewById<CheckBox>(R.id.checkAllBox)
            checkAllView.alpha = 1F
            checkAllView.isChecked = !checkAllView.isChecked

            // Toggling check-all either clears the set (box now checked, every status checked) or
            // fills it with every status (box now unchecked, every status unchecked), so there is
            // no partial state after this click.
            activity.appData.selectedStatuses.clear()
            if (!checkAllView.isChecked) {
                activity.appData.selectedStatuses.addAll(ConnectionStatus.values())
            }

            // Item rows are found by their tag, which showFilterPopup sets to the ConnectionStatus
            // value; a missing row is skipped.
            for (i in 0 until ConnectionStatus.values().size) {
                val itemLayout =
                    filterLayout.findViewWithTag<View>(ConnectionStatus.values()[i])
                if (itemLayout != null) {
                    itemLayout.findViewById<CheckBox>(R.id.itemCheckbox).isChecked =
                        checkAllView.isChecked
                }
            }
            // Each filter change is saved, then the tracker list is redrawn, its groups
            // re-expanded and the menu rebuilt so the filter icon can switch between filled and
            // outline.
            activity.preferenceStorage.saveTrackerFilter(
                activity.appData.selectedStatuses
            )
            activity.trackerListAdapter.notifyDataSetChanged()
            activity.expandAllGroups()
            activity.invalidateOptionsMenu()
        }

        private fun onStatusItemClicked(
            filterLayout: View,
            activity: MapActivity,
            v: View
        ) {
            // A checked item means its status is not in selectedStatuses; checking removes it and
            // unchecking adds it.
            val checkbox = v.findViewById<CheckBox>(R.id.itemCheckbox)
            checkbox.isChecked = !checkbox.isChecked

            val status = v.tag as ConnectionStatus
            // Any item click first puts check-all into the partial look (checked, half alpha), and
            // the two branches below replace that with full alpha when the set holds all statuses
            // (box unchecked) or none (box checked). Example with four statuses: unchecking one
            // item leaves one in the set, so the box stays checked at half alpha.
            filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 0.5F
            filterLayout.findViewById<CheckBox>(R.id.checkAllBox).isChecked = true
            if (checkbox.isChecked) {
                activity.appData.selectedStatuses.remove(status)
            } else {
                activity.appData.selectedStatuses.add(status)
            }
            if (activity.appData.selectedStatuses.size == ConnectionStatus.values().size) {
                filterLayout.findViewById<CheckBox>(R.id.checkAllBox)
                    .isChecked = false
                filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 1F
            } else if (activity.appData.selectedStatuses.isEmpty()) {
                filterLayout.findViewById<CheckBox>(R.id.checkAllBox)
                    .isChecked = true
                filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 1F
            }
            activity.preferenceStorage.saveTrackerFilter(
                activity.appData.selectedStatuses
            )
            activity.trackerListAdapter.notifyDataSetChanged()
            activity.expandAllGroups()
            activity.invalidateOptionsMenu()
        }

        /**
         * Clears the flag that stops showFilterPopup from opening a second popup while one is
         * shown.
         */
        private fun onFilterDismissed(activity: MapActivity) {
            activity.filterPopupShown = false
        }

        private fun onTrackerMenuItemClicked(
            activity: MapActivity,
            item: MenuItem
        ): Boolean {
            // The three show-type items store 0 (all), 2 (group) or 1 (selected);
            // trackerShowTypeId maps the same numbers back to these menu ids.
            when (item.itemId) {
                (R.id.tracker_show_type_all) -> {
                    activity.preferenceStorage.setMapTrackerType(0)
                }
                (R.id.tracker_show_type_group) -> {
                    activity.preferenceStorage.setMapTrackerType(2)
                }
                (R.id.tracker_show_type_selected) -> {
                    activity.preferenceStorage.setMapTrackerType(1)
                }
                (R.id.tracker_follow) -> {
                    // The follow item toggles its own check state and saves it; turning it on
                    // immediately centers the map on the selected tracker.
                    item.isChecked = !item.isChecked
                    activity.preferenceStorage.setFollowEnabled(item.isChecked)
                    if (item.isChecked) {
                        activity.centerOnSelectedTracker()
                    }
                }
            }
            // Every click, whatever the item, ends by reapplying the show type to all markers, and
            // the click is always reported as consumed.
            activity.refreshAllMarkerVisibility()
            return true
        }

        private fun processHistoryEntry(
            keepTimezone: Boolean,
            activity: MapActivity,
            s: String
        ) {
            try {
                // When keepTimezone is true the entry time is converted to UTC; otherwise to the
                // user's time zone.
                val timeZone = if (keepTimezone)
                    DateTimeZone.UTC
                else
                    activity.userTimeZone
                // A payload that fails to decode is logged and dropped; nothing reaches the unread
                // events pane.
                val historyEntry = JsonHelper.mapper.readValue(s, TrackerHistoryEntry::class.java)
                historyEntry.time = historyEntry.time.withZone(timeZone)
                activity.unreadEventsPanePresenter.addHistoryEntry(historyEntry)
            } catch (e: IOException) {
                Logger.error("Failed decoding history entry", e)
            }
        }
    }

    /**
     * The map provider of this activity.
     * Assigned in onCreate().
     */
    var mapProvider: MapController? = null
        private set

    /**
     * Contains mapping between available commands in options menu (by id,
     * e.g. `R.id.unread_events_action`) and pane presenters (by
     * `PopupPaneController`).
     */
    private lateinit var actionsToPresenters: Map<Int, PopupPaneController>
    /**
     * Assigned on every onCreateOptionsMenu call; invalidateOptionsMenu and onDrawerClosing read
     * it to check and collapse the search view.
     */
    private var searchMenuItem: MenuItem? = null
    private lateinit var unreadEventsPanePresenter: EventsPresenter
    private lateinit var eventHistoryPanePresenter: EventHistoryPresenter
    private lateinit var trackerStatePanelPresenter: CardTimeUpdater
    private lateinit var tracksPanePresenter: TrackListScreen
    private lateinit var trackersUpdatedReceiver: BroadcastReceiver
    /**
     * The running coroutine from onStatesLoaded; it is cancelled before each new run so only the
     * newest state set updates markers.
     */
    private var updateJob: Job? = null
    /**
     * Makes startAnalyticsOnce start the session helper at most once per activity instance.
     */
    private var analyticsStarted = false
    /**
     * Registers the push token in onStart and is also registered as the local receiver for
     * "tokenRefreshed".
     */
    private lateinit var gcmManager: PushTokenRegistrar

    /**
     * This is set to true if filter popup is shown
     */
    private var filterPopupShown = false

    /**
     * Map markers keyed by tracker id; a tracker has an entry only after its marker was created in
     * createTrackerMarker.
     */
    private val trackerPresenters = SparseArray<TrackerMarker>()
    /**
     * Last GPS point values keyed by tracker id, loaded only for trackers whose gps.gsmLbs is true
     * and removed once that flag is false.
     */
    private val lastGpsPoints = SparseArray<Any?>()

    /**
     * Created once in the first onStart and reused; registered in every onStart and unregistered
     * in onStop.
     */
    private var serviceConfigReceiver: ServiceBannerController? = null

    private fun createTrackerMarker(t: TrackerInfo, trackerState: SourceState?) {
        // The marker takes the tracker group's colour, or a fixed opaque fallback colour when the
        // group is not in appData.groups.
        val color = appData.groups[t.groupId]?.colorInt ?: 0xFF27A7E1.toInt()

        // If there is no map provider or it returns no marker, nothing is stored, so a later
        // updateTrackerMarker tries to create the marker again.
        val marker = mapProvider?.addTrackerMarker(trackerState, t.id, t.label, color) ?: return
        trackerPresenters.put(t.id, marker)
    }

    private fun centerOnSelectedTracker() {
        // Centers only when a tracker is selected and its state has a GPS location; otherwise the
        // map is left where it is.
        val trackerStateId = appData.selectedTrackerId ?: return
        val state = appData.sourceStates[trackerStateId]
        val location = state?.gps?.location
        if (location != null) {
            mapProvider?.centerOn(location)
        }
    }

    private fun trackerShowTypeId(mapTrackerType: Int): Int {
        // Any value other than 1 or 2, including 0, maps to the "all" item.
        return when (mapTrackerType) {
            1 -> R.id.tracker_show_type_selected
            2 -> R.id.tracker_show_type_group
            else -> R.id.tracker_show_type_all
        }
    }

    /**
     * After preferences change, each unblocked tracker whose marker colour no longer matches its
     * group colour gets a new marker.
     */
    override fun applyPreferences() {
        super.applyPreferences()
        val trackerIds = appData.getUnblockedTrackerIds()
        for (trackerId in trackerIds) {
            val existingPresenter = trackerPresenters[trackerId] ?: continue
            val existingTracker = appData.findTracker(trackerId) ?: continue
            val group = appData.groups[existingTracker.groupId]
            val color = group?.colorInt ?: 0xFF27A7E1.toInt()
            if (existingPresenter.color() != color) {
                // The old marker is dropped from trackerPresenters before updateTrackerMarker
                // runs, so that call finds no entry and creates a fresh marker with the current
                // colour.
                trackerPresenters.removeAt(trackerPresenters.indexOfValue(existingPresenter))
                existingPresenter.remove()
                updateTrackerMarker(appData.sourceStates[trackerId], trackerId)
            }
        }
    }

    /**
     * Badge text for the unread events action, taken from appData.mode: 0 or less gives null, over
     * 99 gives the more_than_99 string, and for example 7 gives "7".
     */
    private fun unreadCountText(): String? {
        return when {
            appData.mode <= 0 -> null
            appData.mode > 99 -> getString(R.string.more_than_99)
            else -> appData.mode.toString()
        }
    }

    /**
     * Reads an optional "history_entry" JSON string from the intent extras; intents without extras
     * or without that key are ignored.
     */
    private fun handleHistoryIntent(intent: Intent?) {
        if (intent == null) return
        val extras = intent.extras ?: return
        val historyEntry = extras.getString("history_entry")
        if (historyEntry != null) {
            Logger.debug(
                    "Received history entry " + historyEntry)
            val keepTimezone = extras.getBoolean("KEEP_TIMEZONE", false)
            val activity = this
            // Decoding and adding the entry is posted to the handler, so it runs after the current
            // message instead of inside the caller.
            handler.post {
                processHistoryEntry(keepTimezone,
                        activity,
                        historyEntry)
            }
        }
    }

    /**
     * The filter drawer is the one on the END side of the drawer layout.
     */
    private fun isFilterDrawerOpen(): Boolean {
        return findViewById<DrawerLayout>(ViewIds2.drawerLayout)
                .isDrawerOpen(
                        Gravity.END)
    }

    /**
     * Checks whether statuses are enabled for tracker with the given id.
     */
    private fun hasStatusesEnabled(trackerId: Int): Boolean {
        // Returns false when the tracker or its tariff is not in appData, so no status request is
        // made for it.
        val t = this.appData.findTracker(trackerId) ?: return false
        val tariffEntity = this.appData.tariffs[t.source.tariffId]
        return tariffEntity?.isStatusesEnabled ?: false
    }

    /**
     * Reselects the tracker that is currently selected.
     */
    private fun reselectTracker() {
        // Passes the selected id as both the new and the previous id, so onTrackerSelected only
        // pans to the tracker and returns before rebinding panes.
        val trackerId = appData.selectedTrackerId ?: return
        onTrackerSelected(trackerId,
                appData.selectedTrackerId)
    }

    private fun showStatusDropdown(v: View) {
        // Does nothing until the state card holds a current status; the status colour is stored
        // without a leading "#" and is parsed with one added.
        val status = trackerStatePanelPresenter.currentStatus() ?: return
        val statusPopup = layoutInflater.inflate(R.layout.view_status_dropdown_item, null)
        statusPopup.findViewById<View>(R.id.statusIcon)
                .setBackgroundColor(Color.parseColor("#" + status.color))
        statusPopup.findViewById<TextView>(R.id.statusText).text = status.label
        showPopupWindow(v,
                statusPopup,
                resources.getDimension(R.dimen.status_popup_elevation))
    }

    /**
     * Runs after the base class has loaded tracker states; it updates markers in a lifecycle-bound
     * coroutine and then restores or confirms the selection.
     */
    override fun onStatesLoaded() {
        super.onStatesLoaded()
        updateJob?.cancel()
        updateJob = lifecycle.coroutineScope.launch {
            for ((trackerId, trackerState) in appData.sourceStates) {
                // Stops the loop at this point once the job is cancelled by a newer run or by the
                // lifecycle scope ending.
                ensureActive()
                val gps = trackerState.gps ?: continue
                // The last GPS point is requested only once per tracker while gsmLbs is true; a
                // tracker that no longer has the flag loses its cached point.
                if (gps.gsmLbs == true) {
                    if (lastGpsPoints[trackerId] == null) {
                        loadLastGpsPoint(trackerId)
                    }
                } else {
                    lastGpsPoints.remove(trackerId)
                }
                // Trackers without a location get no marker and no marker update.
                if (gps.location == null) continue
                updateTrackerMarker(trackerState, trackerId)
                // With the fallback provider markers are added with a 30 ms pause each, which lets
                // other work run between them; getRefreshDelay allows for that time.
                if (mapProvider is FallbackMapProvider) {
                    delay(30)
                }
            }

            val selectedTrackerId = appData.selectedTrackerId
            // With no selection, the saved id is restored only if that tracker has a marker.
            // Otherwise the show type falls back to 0 (all), the saved id becomes -1, the card is
            // hidden and the menu rebuilt.
            if (selectedTrackerId == null) {
                if (null != trackerPresenters[preferenceStorage.selectedTrackerId]) {
                    appData.setSelectedTrackerId(
                            preferenceStorage.selectedTrackerId)
                } else {
                    preferenceStorage.setMapTrackerType(0)
                    preferenceStorage.setSelectedTrackerId(-1)
                    trackerStatePanelPresenter.hide()
                    invalidateOptionsMenu()
                }

                refreshAllMarkerVisibility()
            }
            // Checked again because the restore branch may have just set the selection; the card
            // is bound and shown, the map follows it when follow is on, and its status is
            // requested.
            if (null != appData.selectedTrackerId) {
                trackerStatePanelPresenter.bindTracker(appData.selectedTrackerId!!)
                trackerStatePanelPresenter.show()
                if (preferenceStorage.isFollowEnabled) {
                    centerOnSelectedTracker()
                }
                loadTrackerStatus()
            }
        }
    }

    /**
     * Closes the START drawer and opens the END (filter) drawer.
     */
    private fun lockFilterDrawer() {
        findViewById<DrawerLayout>(ViewIds2.drawerLayout).closeDrawer(
                Gravity.START)
        findViewById<DrawerLayout>(ViewIds2.drawerLayout).openDrawer(
                Gravity.END)
    }

    private fun applyTrackerSearch(searchQuery: String) {
        // The query is stored and the list redrawn only when the tracker list view and its adapter
        // exist; otherwise the query is dropped.
        if (findViewById<ExpandableListView>(ViewIds2.trackerList) != null
                && null != findViewById<ExpandableListView>(ViewIds2.trackerList)
                    .adapter
        ) {
            appData.searchQuery = searchQuery
            trackerListAdapter.notifyDataSetChanged()
        }
    }

    private fun loadLastGpsPoint(trackerId: Int) {
        api.execute(
                GetLastGpsPointRequest(api.sessionHash, trackerId),
                object :
                        ApiCallback<GetLastGpsPointResponse>(this) {

                    override fun onSuccess(res: GetLastGpsPointResponse) {
                        // The point is cached, passed to an existing marker, and that one marker's
                        // visibility reapplied.
                        lastGpsPoints.put(trackerId, res.value)
                        trackerPresenters[trackerId]?.updateLastGpsPoint(res.value)
                        refreshMarkerVisibility(trackerId)
                    }

                    override fun handleError(error: ApiError): Boolean {
                        val code = error.code
                        // Error code 201 is reported as handled; any other code returns false.
                        return code != null && code == 201
                    }
                })
    }

    private fun loadTrackerStatus() {
        // Requires a selected tracker, and sends a request only when its tariff has statuses
        // enabled.
        if (hasStatusesEnabled(appData.selectedTrackerId!!)) {
            api.execute(
                    TrackerStatusRequest(api.sessionHash, appData.selectedTrackerId!!),
                    object :
                            ApiCallback<TrackerStatusResponse>(this) {

                        override fun onSuccess(res: TrackerStatusResponse) {
                            trackerStatePanelPresenter.updateStatus(res.currentStatus)
                        }

                        override fun handleError(error: ApiError): Boolean {
                            val code = error.code
                            return when {
                                // Code 208 runs onSelectedTrackerBlocked, code 236 is reported as
                                // handled with no action, and other errors go to the base
                                // ApiCallback handling.
                                code != null && code == 208 -> {
                                    onSelectedTrackerBlocked()
                                    true
                                }
                                code != null && code == 236 -> true
                                else -> super.handleError(error)
                            }
                        }
                    })
        }
    }

    private fun startAnalyticsOnce() {
        if (analyticsStarted) return
        SessionHelper.start()
        analyticsStarted = true
    }

    private fun setupSearchView() {
        // Without a SearchManager the method returns here, so neither the query listener nor the
        // expand listener is set.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?
                ?: return
        val searchView = searchMenuItem?.actionView as SearchView?
        if (searchView != null) {
            // A maximum width lets the expanded search view take the whole toolbar width.
            searchView.maxWidth = Int.MAX_VALUE
            searchView.setOnQueryTextListener(
                    object : SearchView.OnQueryTextListener {
                        override fun onQueryTextChange(str: String): Boolean {
                            // Queries are lowercased with Locale.ROOT so the result does not
                            // depend on the device language.
                            applyTrackerSearch(str.lowercase(Locale.ROOT))
                            return true
                        }

                        // Submitting only drops focus; returning false leaves the default submit
                        // handling in place.
                        override fun onQueryTextSubmit(s: String): Boolean {
                            searchMenuItem?.actionView?.clearFocus()
                            return false
                        }
                    })

            val info = searchManager.getSearchableInfo(componentName)
            searchView.setSearchableInfo(info)
        }

        MenuItemHelper.setOnActionExpandListener(
                searchMenuItem,
                object : MenuItemHelper.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        // While search is expanded the adapter is told to expand groups; on
                        // collapse that is turned off and all groups are expanded again.
                        trackerListAdapter.setExpandGroups(true)
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        trackerListAdapter.setExpandGroups(false)
                        expandAllGroups()
                        return true
                    }
                })
        MenuItemHelper.setActionView(searchMenuItem, searchView)
    }

    private fun openTrackerDetails(trackerId: Int?) {
        // Uses request code 1, the same as openLiveStreaming, so results from both screens go
        // through the requestCode 1 branch of onActivityResult.
        val intent = Intent(this, NewDetailsActivity::class.java)
        intent.putExtra("trackerId", trackerId)
        startActivityForResult(intent,
                1)
    }

    private fun showPopupWindow(
        anchor: View,
        popupView: View,
        elevation: Float
    ) {
        // The popup opens below the anchor, moved right by a third of its width and up by two
        // thirds of its height with integer maths. Example: a 90x60 anchor gives offsets 30 and
        // -(60/3*2) = -40.
        ViewHelper.setElevation(popupView,
                elevation)
        popupView.setBackgroundColor(ContextColors.getColor(this, android.R.color.white))
        val pw = PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        pw.isOutsideTouchable = true
        pw.elevation = elevation
        pw.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        pw.showAsDropDown(anchor, anchor.width / 3, -(anchor.height / 3 * 2))
    }

    private fun showFilterPopup() {
        // The flag is cleared in the dismiss listener, so repeated menu taps do not stack popups.
        if (filterPopupShown) return
        filterPopupShown = true
        val activity = this
        val filterLayout = layoutInflater.inflate(R.layout.view_tracker_filter, null)
        val checkAllLayout = filterLayout.findViewById<View>(R.id.checkAllLayout)
        checkAllLayout.setOnClickListener { v: View ->
            onCheckAllClicked(
                    activity,
                    filterLayout,
                    v) }

        // Check-all reflects the saved set: all statuses excluded gives unchecked at full alpha,
        // none excluded gives checked at full alpha, and a partial set gives checked at half
        // alpha.
        if (appData.selectedStatuses.size == ConnectionStatus.values().size) {
            filterLayout.findViewById<CheckBox>(R.id.checkAllBox).isChecked = false
            filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 1F
        } else if (appData.selectedStatuses.isEmpty()) {
            filterLayout.findViewById<CheckBox>(R.id.checkAllBox).isChecked = true
            filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 1F
        } else {
            filterLayout.findViewById<CheckBox>(R.id.checkAllBox).isChecked = true
            filterLayout.findViewById<View>(R.id.checkAllBox).alpha = 0.5F
        }

        val statusContainer = filterLayout.findViewById<ViewGroup>(R.id.status_container)
        val l = View.OnClickListener { v: View ->
            onStatusItemClicked(
                    filterLayout,
                    activity,
                    v) }
        // One row per ConnectionStatus value, tagged with that value so onCheckAllClicked and
        // onStatusItemClicked can find it; its checkbox is checked when the status is not
        // excluded.
        for (connectionStatus in ConnectionStatus.values()) {
            val itemView = layoutInflater.inflate(R.layout.view_filter_connection_item,
                    statusContainer, false)
            itemView.findViewById<TextView>(R.id.itemLabel).setText(connectionStatus.stringId)
            TrackerListAdapter.setConnectionIcon(itemView.findViewById<ImageView>(R.id.itemIcon),
                    connectionStatus)
            itemView.findViewById<CheckBox>(R.id.itemCheckbox).isChecked =
                    !appData.selectedStatuses.contains(connectionStatus)
            itemView.tag = connectionStatus
            itemView.setOnClickListener(l)
            statusContainer.addView(itemView)
        }
        // The third argument makes the popup focusable, and together with outside touch and a
        // background drawable, touches outside dismiss it.
        val pw = PopupWindow(filterLayout,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                true)
        pw.setOnDismissListener { onFilterDismissed(activity) }
        pw.isOutsideTouchable = true
        pw.setBackgroundDrawable(ColorDrawable())
        pw.showAsDropDown(this.findViewById<View>(R.id.tracker_filter_action))
    }

    /**
     * Opens the live streaming activity and passes tracker ID and label to it.
     */
    private fun openLiveStreaming(trackerId: Int?, trackerLabel: String?) {
        val intent = Intent(this, LiveStreamingActivity::class.java)
        intent.putExtra("trackerId", trackerId)
        intent.putExtra("trackerLabel", trackerLabel)
        startActivityForResult(intent,
                1)
    }

    private fun showTrackerTypeMenu(v: View) {
        val trackerShowTypeMenu = PopupMenu(this, v)
        trackerShowTypeMenu.menuInflater.inflate(
                R.menu.tracker_show_type,
                trackerShowTypeMenu.menu)
        // The saved show type is shown as the checked item; "group" and "selected" are disabled
        // while no tracker is selected, since both depend on a selection.
        val selectedId = trackerShowTypeId(preferenceStorage.mapTrackerType)
        val currentItem = trackerShowTypeMenu.menu.findItem(selectedId)
        currentItem?.isChecked = true
        if (null == appData.selectedTrackerId) {
            trackerShowTypeMenu.menu.findItem(R.id.tracker_show_type_group).isEnabled =
                    false
            trackerShowTypeMenu.menu.findItem(R.id.tracker_show_type_selected).isEnabled =
                    false
        }
        val trackerFollowItem = trackerShowTypeMenu.menu.findItem(R.id.tracker_follow)
        trackerFollowItem?.isChecked = preferenceStorage.isFollowEnabled
        val activity = this
        trackerShowTypeMenu.setOnMenuItemClickListener { item: MenuItem ->
            onTrackerMenuItemClicked(activity,
                    item) }
        trackerShowTypeMenu.show()
    }

    private fun updateTrackerMarker(
        trackerState: SourceState?,
        trackerId: Int
    ) {
        // Creates the marker when the tracker has none and is known to appData, otherwise updates
        // the existing one; either way its visibility is reapplied.
        val marker = trackerPresenters[trackerId]
        if (null == marker) {
            val tracker = appData.findTracker(trackerId) ?: return
            createTrackerMarker(tracker, trackerState)
        } else {
            marker.update(trackerState)
        }
        refreshMarkerVisibility(trackerId)
    }

    private fun sendCheckin() {
        // Skipped without a session hash or when a checkin was marked done within the last 2
        // hours; only success marks it done, and every error is reported as handled.
        if (TextUtils.isEmpty(preferenceStorage.sessionHash)) return
        if (Analytics.isRecent(TimeUnit.HOURS, 2, "CHECKIN")) return
        api.execute(
                AuditCheckinRequest(
                        preferenceStorage.sessionHash),
                object :
                        ApiCallback<SuccessResponse>(
                                this@MapActivity) {

                    override fun onSuccess(res: SuccessResponse) {
                        Analytics.markDone("CHECKIN")
                    }

                    override fun handleError(error: ApiError): Boolean {
                        return true
                    }
                })
    }

    private fun renewSession() {
        val hash = preferenceStorage.sessionHash
        // Runs at most once per day: the "renew_session" mark is set only on success, so a failed
        // renewal is tried again on the next onCreate.
        if (hash.isBlank()) return
        if (Analytics.isRecent(TimeUnit.DAYS, 1,
                        "renew_session")) return
        val request = UserSessionRenewRequest(
                preferenceStorage.sessionHash)
        api.execute(
                request,
                object :
                        ApiCallback<SuccessResponse>(
                                this@MapActivity) {

                    override fun onSuccess(res: SuccessResponse) {
                        Analytics.markDone(
                                "renew_session")
                        Log.d("Network_Api",
                                "Successfully extended user session")
                    }

                    override fun handleError(error: ApiError): Boolean {
                        Log.d("Network_Api",
                                "Not user session renew")
                        return true
                    }
                })
    }

    private fun updateTrackerLabel(newLabel: String) {
        val trackerId = appData.selectedTrackerId ?: return
        val tracker = appData.findTracker(trackerId) ?: return
        // The new label is written to the tracker object, then the card is rebound and the marker
        // label updated with the current label preference.
        tracker.label = newLabel
        trackerStatePanelPresenter.bindTracker(trackerId)
        trackerPresenters[trackerId]?.updateLabel(newLabel, preferenceStorage.isLabelsEnabled)
    }

    private fun isLiveStreamingAvailable(): Boolean {
        // Requires a selected tracker; returns false when the tracker, its model or the model's
        // multimedia data is missing.
        val info = appData.findTracker(appData.selectedTrackerId!!) ?: return false
        val model = appData.models[info.source.model]
        val multimedia = model?.multimedia
        return multimedia?.isLive ?: false
    }

    private fun refreshAllMarkerVisibility() {
        // Iterates over the markers that exist, so trackers without a marker are not touched.
        val c = trackerPresenters.size()
        for (i in 0 until c) {
            this.refreshMarkerVisibility(trackerPresenters.keyAt(i))
        }
    }

    /**
     * Requests notification permission on SDK 33 and above
     */
    private fun requestNotificationPermission() {
        // Asks only when the permission is missing and the device runs API 33 or later; the
        // request uses code 667.
        if (!PermissionHelper2.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            PermissionHelper2.requestPermissions(
                    this, getString(R.string.permissions_notification_content), 667,
                    android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun refreshMarkerVisibility(checkableTrackerId: Int) {
        val selectedTrackerId = appData.selectedTrackerId
        // Only markers that exist are changed; a show type other than 0, 1 or 2 leaves the marker
        // as it is.
        val marker = trackerPresenters[checkableTrackerId] ?: return
        val labelsEnabled = preferenceStorage.isLabelsEnabled
        // The labels preference is applied only on markers that are shown, through hideLabel when
        // labels are off.
        when (preferenceStorage.mapTrackerType) {
            0 -> {
                marker.show()
                if (!labelsEnabled) marker.hideLabel()
            }
            1 -> {
                if (null != selectedTrackerId && selectedTrackerId == checkableTrackerId) {
                    marker.show()
                    if (!labelsEnabled) marker.hideLabel()
                } else {
                    marker.hide()
                }
            }
            2 -> {
                // Group mode shows a marker only when a tracker is selected and both trackers have
                // the same known group; -1 stands for "no group" and never matches.
                val selectedGroup = if (null != selectedTrackerId)
                    appData.findTracker(selectedTrackerId)?.groupId ?: -1
                else
                    -1
                val checkableGroup = appData.findTracker(checkableTrackerId)?.groupId ?: -1
                if (selectedGroup > -1 && checkableGroup == selectedGroup) {
                    marker.show()
                    if (!labelsEnabled) marker.hideLabel()
                } else {
                    marker.hide()
                }
            }
        }
    }

    fun closeFilterDrawer() {
        findViewById<DrawerLayout>(ViewIds2.drawerLayout).closeDrawer(
                Gravity.END)
    }

    override fun onSelectedTrackerBlocked() {
        // Requires a selected tracker; its marker is removed only when the tracker's source is
        // marked blocked, while the card is hidden and the selection cleared in every case.
        val trackerId = appData.selectedTrackerId!!
        val marker = trackerPresenters[trackerId]
        val trackerInfo = appData.findTracker(trackerId)
        if (null != marker && null != trackerInfo && trackerInfo.source.blocked) {
            // a blocked selected tracker loses its marker
            trackerPresenters.removeAt(trackerPresenters.indexOfValue(marker))
            marker.remove()
        }
        trackerStatePanelPresenter.hide()
        appData.setSelectedTrackerId(null)
        preferenceStorage.setSelectedTrackerId(-1)
        super.onSelectedTrackerBlocked()
    }

    fun unlockFilterDrawer() {
        findViewById<DrawerLayout>(ViewIds2.drawerLayout).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END)
    }

    /**
     * Called once the map can be used; start and resume are applied here when the activity already
     * passed those lifecycle states, as onStart and onResume may have run before the map was
     * ready.
     */
    override fun onMapReady() {
        mapProvider?.setMyLocationEnabled(true)
        if (mapProvider is GoogleMapProvider) {
            (mapProvider as GoogleMapProvider).setMapListener(this)
        }
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            mapProvider?.start()
        }
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapProvider?.resume()
        }
        // Calls the base navigateToLogin directly, not this class's override, then handles any
        // history entry in the current intent.
        super.navigateToLogin()
        handleHistoryIntent(intent)
    }

    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        super.onPermissionsGranted(requestCode, list)
        // Request code 667 is the one used by requestNotificationPermission.
        if (requestCode == 667) {
            locationPermissionsGranted()
        }
    }

    override fun invalidateOptionsMenu() {
        // Menu rebuilds are dropped while the search action view is expanded, so filter or
        // selection changes made during a search do not refresh the menu then.
        if (searchMenuItem?.isActionViewExpanded == true) return
        super.invalidateOptionsMenu()
    }

    @OnPermissionGranted(111)
    fun locationPermissionsGranted() {
        val provider = mapProvider
        // My-location is enabled only when the provider exists and reports itself ready.
        if (provider != null && provider.isReady()) {
            provider.setMyLocationEnabled(true)
        }
    }

    @OnPermissionGranted(667)
    fun notificationPermissionGranted() {
        locationPermissionsGranted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order below matters: the state card and click listeners need the layout, the panes
        // are set up before the map provider is made, and initMap runs after the provider is
        // created.
        setContentView(R.layout.activity_map)

        trackerStatePanelPresenter = CardTimeUpdater(this, appData)

        // Assign buttons click listeners
        findViewById<FrameLayout>(ViewIds2.trackerStatePanel).setOnSingleClickListener {
            reselectTracker()
        }
        findViewById<ImageButton>(ViewIds2.trackerTypeButton).setOnSingleClickListener { v: View ->
            showTrackerTypeMenu(v) }

        findViewById<TextView>(ViewIds2.viewStatus).setOnSingleClickListener { v: View ->
            showStatusDropdown(v) }

        // Prepare popup panes
        tracksPanePresenter = TrackListScreen(this, api, appData)
        unreadEventsPanePresenter = EventsPresenter(this, api, appData)
        eventHistoryPanePresenter = EventHistoryPresenter(this, api, appData)
        // Maps each pane's menu action id to its presenter; onOptionsItemSelected, onStart and
        // onTrackerSelected iterate this map.
        actionsToPresenters = mapOf(
                R.id.tracker_tracks_action to tracksPanePresenter,
                R.id.unread_events_action to unreadEventsPanePresenter,
                R.id.tracker_event_history_action to eventHistoryPanePresenter
        )
        for (presenter in actionsToPresenters.values) {
            presenter.setup()
        }

        setupDrawerToggle()

        // The Google provider is used when Play Services are available, otherwise
        // FallbackMapProvider; several methods change their behaviour on which one was chosen.
        mapProvider = if (PlayServicesChecker.isAvailable(this)) {
            GoogleMapProvider(
                    this, this, findViewById(R.id.mapLegalNotice))
        } else {
            FallbackMapProvider(this, this, findViewById(R.id.mapLegalNotice))
        }

        mapProvider!!.create(savedInstanceState, findViewById<View>(android.R.id.content).rootView)

        gcmManager = PushTokenRegistrar(this)

        // A trackers-updated broadcast reloads trackers only while the API is authorized.
        trackersUpdatedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (api.isAuthorized) loadTrackers()
            }
        }

        mapProvider?.initMap()

        // Runs the rate-limited checkin and session renewal, then asks for notification
        // permission.
        sendCheckin()
        renewSession()
        requestNotificationPermission()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // The provider may add its own menu items before the badge and search view are set up.
        mapProvider?.setupMenu(menu)

        // Show count in events action
        MenuBadge.setBadge(
                this,
                menu.findItem(R.id.unread_events_action),
                DrawableLoader.getDrawable(resources, R.drawable.ic_action_events, theme),
                MenuBadge.BadgeColor.RED,
                unreadCountText())

        searchMenuItem = menu.findItem(R.id.action_search)
        // Search is offered only while the drawer is open.
        searchMenuItem?.isVisible = this.isDrawerOpened

        setupSearchView()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When the map is not ready yet the intent is stored as the activity intent, and
        // onMapReady handles it then.
        if (mapProvider?.isReady() == true) {
            handleHistoryIntent(intent)
        } else {
            setIntent(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.tracker_status_action ->
                // open tracker details
                openTrackerDetails(appData.selectedTrackerId)
            R.id.tracker_tracks_action,
            R.id.unread_events_action,
            R.id.tracker_event_history_action -> {
                // toggle the popup pane of this action
                val pane = actionsToPresenters[item.itemId]
                // Tapping the action of a visible pane toggles the filter drawer: closed if open,
                // opened otherwise.
                if (pane != null) {
                    if (pane.isVisible) {
                        if (isFilterDrawerOpen()) {
                            closeFilterDrawer()
                        } else {
                            lockFilterDrawer()
                        }
                    } else {
                        // Opening a pane first resets all other panes, so one pane is active at a
                        // time; it is then shown with the current drawer state and the filter
                        // drawer is opened.
                        for (otherPane in actionsToPresenters.values) {
                            if (otherPane !== pane) otherPane.reset()
                        }
                        pane.show(isFilterDrawerOpen())
                        lockFilterDrawer()
                    }
                }
            }
            R.id.live_streaming_button -> {
                val trackerId = appData.selectedTrackerId
                // Requires a selected tracker; nothing opens if the tracker is not found.
                val t = appData.findTracker(trackerId!!)
                if (t != null) {
                    val label = t.label
                    openLiveStreaming(trackerId, label)
                }
            }
            R.id.tracker_filter_action ->
                // open filter popup
                showFilterPopup()
        }
        // The home button also closes the filter drawer, and every item then goes to the base
        // handling.
        if (item.itemId == android.R.id.home) {
            closeFilterDrawer()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        mapProvider?.pause()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The unread events pane is shown after creation completes, with false as its argument.
        unreadEventsPanePresenter.show(false)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Tracker actions are made visible only with a selected tracker and a closed drawer; live
        // streaming also needs a model with live multimedia.
        if (null != appData.selectedTrackerId && !this.isDrawerOpened) {
            menu.findItem(R.id.tracker_status_action)?.isVisible = true
            menu.findItem(R.id.tracker_tracks_action)?.isVisible = true
            menu.findItem(R.id.tracker_event_history_action)?.isVisible = true
            if (isLiveStreamingAvailable()) {
                menu.findItem(R.id.live_streaming_button)?.isVisible = true
            }
        }

        val filterMenuItem = menu.findItem(R.id.tracker_filter_action)
        if (filterMenuItem != null) {
            // The filled filter icon marks an active filter; the filter action is visible only
            // while the drawer is open and the unread events action only while it is closed.
            filterMenuItem.setIcon(
                    if (appData.isFiltering)
                        R.drawable.ic_filter_fill
                    else
                        R.drawable.ic_filter_toolbar)
            filterMenuItem.isVisible = this.isDrawerOpened
        }

        val unreadEventsMenuItem = menu.findItem(R.id.unread_events_action)
        unreadEventsMenuItem?.isVisible = !this.isDrawerOpened

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Remove a date picker that is left from before the restore.
        val picker = supportFragmentManager.findFragmentByTag(
                "SUBLIME_PICKER")
        if (picker != null) {
            supportFragmentManager
                    .beginTransaction()
                    .remove(picker)
                    .commit()
        }
        // The filter drawer is closed after a restore.
        if (isFilterDrawerOpen()) closeFilterDrawer()
    }

    override fun onResume() {
        super.onResume()
        mapProvider?.resume()
    }

    override fun onStart() {
        super.onStart()
        mapProvider?.start()

        // The push token is registered only when a session hash exists.
        if (!StringHelper.isEmpty(api.sessionHash)) {
            gcmManager.register()
        }

        // refresh visible panes
        for (pane in actionsToPresenters.values) {
            // Only panes currently visible are refreshed when the activity returns to the
            // foreground.
            if (pane.isVisible) pane.refresh()
        }

        LocalBroadcasts.getInstance(this)
                .registerReceiver(
                        trackersUpdatedReceiver,
                        IntentFilter("com.elralix.android.tracker.trackersUpdated"))
        LocalBroadcasts.getInstance(this)
                .registerReceiver(gcmManager,
                        IntentFilter("tokenRefreshed"))

        if (serviceConfigReceiver == null) {
            serviceConfigReceiver = ServiceBannerController(
                    this,
                    findViewById<ImageView>(ViewIds2.serviceButton))
        }

        val receiver = serviceConfigReceiver
        // On API 33 and later the receiver is registered as not exported, which that API level
        // requires for receivers of non-system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                    receiver,
                    IntentFilter("SERVICE_CONFIG_UPDATED"),
                    RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(
                    receiver,
                    IntentFilter("SERVICE_CONFIG_UPDATED")
            )
        }

        // Refreshes the service banner right after registering, so it does not wait for the next
        // broadcast.
        receiver?.refresh()

        // The analytics session is started here only with the fallback provider, at most once per
        // activity instance.
        if (mapProvider is FallbackMapProvider) {
            startAnalyticsOnce()
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcasts.getInstance(this).unregisterReceiver(trackersUpdatedReceiver)
        LocalBroadcasts.getInstance(this).unregisterReceiver(gcmManager)
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught and ignored.
            serviceConfigReceiver?.run(::unregisterReceiver)
        } catch (_: IllegalArgumentException) {
        }
        // The selection is saved only when a tracker is selected and the show type is not 0 (all);
        // otherwise -1 is saved, so onStatesLoaded has nothing to restore.
        if (preferenceStorage.mapTrackerType != 0 &&
            appData.selectedTrackerId != null
        ) {
            preferenceStorage.setSelectedTrackerId(
                    appData.selectedTrackerId!!)
        } else {
            preferenceStorage.setSelectedTrackerId(-1)
        }
    }

    fun stopFollowing() {
        // The toast appears only when follow was on, so repeated calls stay silent.
        if (preferenceStorage.isFollowEnabled) {
            preferenceStorage.setFollowEnabled(false)
            Toast.makeText(this,
                    R.string.follow_disabled,
                    Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * A user pan turns follow off only when a tracker is selected; returning false leaves the
     * event to the map's own handling.
     */
    override fun onMapMovedByUser(): Boolean {
        if (preferenceStorage.isFollowEnabled) {
            if (null != appData.selectedTrackerId) {
                stopFollowing()
            }
        }
        return false
    }

    fun showDateTimePicker(cb: DateTimePickerFragment.Callback, startDateTime: LocalDateTime) {
        // The "SUBLIME_PICKER" tag lets onRestoreInstanceState and onConfigurationChanged find
        // this picker again.
        val picker = DateTimePickerFragment()
        picker.setStartDateTime(startDateTime)
        picker.setStyle(1, 0)
        picker.setCallback(cb)
        picker.show(supportFragmentManager, "SUBLIME_PICKER")
    }

    override fun onTrackerSelected(trackerId: Int, previousTrackerId: Int?) {
        // Trackers without a loaded state are ignored; a just registered or just replaced tracker
        // opens its details screen instead of being selected.
        val trackerState = appData.sourceStates[trackerId] ?: return
        val connectionStatus = trackerState.connectionStatus
        if (connectionStatus == ConnectionStatus.just_registered
                || connectionStatus == ConnectionStatus.just_replaced
        ) {
            openTrackerDetails(trackerId)
            return
        }

        val trackerLocation = trackerState.gps?.location
        // The map pans to the tracker whenever it has a location, even when it is already
        // selected.
        if (null != trackerLocation) {
            mapProvider?.showLocation(
                    trackerLocation)
        }

        // Reselecting the same tracker stops here, after the pan, so its card and panes are not
        // reset.
        if (null != previousTrackerId && trackerId == previousTrackerId)
            return
        trackerStatePanelPresenter.bindTracker(trackerId)
        trackerStatePanelPresenter.show()

        loadTrackerStatus()

        unlockFilterDrawer()
        // Every pane except unread events is reset for the new tracker, and those that were
        // visible are shown again with its data.
        for (pane in actionsToPresenters.values) {
            if (pane !== unreadEventsPanePresenter) {
                pane.reset()

                if (pane.isVisible)
                    pane.show(false)
            }
        }
        invalidateOptionsMenu()
        preferenceStorage.setSelectedTrackerId(trackerId)
        refreshAllMarkerVisibility()
    }


    override fun onUnreadCountChanged() {
        // Rebuilding the menu redraws the unread badge from unreadCountText; the unread pane is
        // re-shown if it is open.
        invalidateOptionsMenu()
        if (unreadEventsPanePresenter.isVisible) {
            unreadEventsPanePresenter.show(true)
        }
    }

    override fun onDrawerClosing() {
        super.onDrawerClosing()
        // Collapsing search on drawer close also runs the collapse listener, which turns off group
        // expansion in the adapter.
        searchMenuItem?.apply { collapseActionView() }
    }

    override fun onTrackerBlocked(trackerId: Int) {
        openTrackerDetails(trackerId)
    }

    override fun getRefreshDelay(): Long {
        val standardDelay = super.getRefreshDelay()
        // With the fallback provider the refresh delay is at least 30 per tracker plus 500,
        // covering the 30 ms pause per marker in onStatesLoaded. Example: 20 trackers give a floor
        // of 1100, so a base delay of 800 becomes 1100 and 2000 stays 2000.
        if(mapProvider !is FallbackMapProvider) return standardDelay
        val safeCount = appData.trackers?.size ?: 0
        return standardDelay.coerceAtLeast(safeCount*30L+500L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = this
        // Request code 1 is used by both openTrackerDetails and openLiveStreaming; any other
        // request code goes to the base class.
        if (requestCode == 1) {
            if (resultCode == 222) {
                activity.onUnauthorized()
            } else if (resultCode == 333) {
                // Result code 333 expects a data intent; each extra is applied on its own, and a
                // changed-settings extra clears trackers and groups so the list shows the loading
                // spinner until they are loaded again.
                if (data!!.hasExtra("new_tracker_label")) {
                    activity.updateTrackerLabel(
                            data.getStringExtra("new_tracker_label")!!)
                }

                if (data.hasExtra("new_tracker_status")) {
                    trackerStatePanelPresenter.updateStatus(
                            data.getSerializableExtra("new_tracker_status") as Status)
                }

                if (data.hasExtra("changed_tracker_settings")) {
                    activity.findViewById<ExpandableListView>(ViewIds2.trackerList)
                            .setEmptyView(findViewById(R.id.trackersLoadingSpinner))
                    activity.appData.setTrackers(null)
                    activity.appData.setGroups(null)
                    activity.trackerListAdapter.notifyDataSetChanged()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun navigateToLogin() {
        // Only binds the map provider to this activity.
        mapProvider?.bindActivity(this)
    }

    override fun onUnauthorized() {
        Toast.makeText(this,
                R.string.error_tracker_not_found_in_db,
                Toast.LENGTH_SHORT)
                .show()
        // Finishes and starts a new MapActivity after showing the not-found message.
        finish()
        startActivity(Intent(this, MapActivity::class.java))
    }

    override fun onBackPressed() {
        // Back moves the task to the background instead of finishing the activity.
        moveTaskToBack(true)
    }

    override fun openMap() {
        recreate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // A picker shown before the change is removed and a new one shown with the same callback
        // and start time. commitAllowingStateLoss avoids an exception if state was already saved,
        // and the IllegalStateException that show can throw in that state is caught.
        val picker = supportFragmentManager
                .findFragmentByTag(
                        "SUBLIME_PICKER") as DateTimePickerFragment?
        if (picker != null) {
            val cb = picker.getCallback()
            val dateTime = picker.getStartDateTime()

            // Replace the shown picker with a new one for the new configuration.
            supportFragmentManager
                    .beginTransaction()
                    .remove(picker)
                    .commitAllowingStateLoss()

            try {
                showDateTimePicker(cb, dateTime)
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            }
        }
    }
}
