/*
 * Shows the user's trackers as markers on a map, using a Google-backed provider or a tile
 * provider, and drives the side panes, options menu, search and status filter around it. Tracker
 * state updates flow through onTrackerStatesUpdate, which walks appData.lastStates in a coroutine,
 * creates or moves markers through updateTracker and addTrackerMarker, and fetches last GPS points
 * for GSM/LBS trackers. It then restores or clears the selection and refreshes the state panel.
 * trackerMarkers and trackerLastPoints are keyed by tracker id and shared with the selection, menu
 * and filter code, which read appData and appSettings (selectedTrackerId, trackerType, following,
 * lastSelectedTrackerId). onCreate must build the presenters and map provider before onStart
 * registers the receivers, and onStop unregisters them and saves the selected id.
 */
package com.elralix.android.client.app

import shared.BadgeHelper
import shared.DatePicker
import shared.EventHistoryPresenter
import shared.GoogleMapProvider
import shared.JsonUtil
import shared.PanePresenter
import shared.RequestThrottle
import shared.ServiceConfigReceiver
import shared.SessionHelper
import shared.StatusIcons
import shared.TileMapProvider
import shared.TrackerMarker
import shared.TrackerStatePanelPresenter
import shared.TracksPanePresenter
import shared.UnreadEventsPresenter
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
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.elralix.android.client.app.activity.NewDetailsActivity
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tracker.GetLastGpsPointRequest
import com.elralix.android.client.app.api.tracker.GetLastGpsPointResponse
import com.elralix.android.client.app.api.tracker.status.TrackerStatusRequest
import com.elralix.android.client.app.api.tracker.status.TrackerStatusResponse
import com.elralix.android.client.app.api.user.AuditCheckinRequest
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.Group
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackPoint
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.entity.user.GisPackage
import com.elralix.android.client.app.gcm.GcmManager
import com.elralix.android.client.app.map.MapProvider
import com.elralix.android.commons.entity.status.Status
import com.elralix.android.commons.map.MapView
import com.elralix.android.commons.util.Logger
import com.elralix.android.commons.util.setThrottledClickListener
import com.elralix.xgps.client.app.R
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * Receives map callbacks through MapView.MapListener (onMapReady, onMapPause) and taps on the
 * map's my-location button.
 */
@SuppressLint("InflateParams")
class MapActivity : BaseActivity2(), MapView.MapListener, GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Assigned in onCreate, so it must not be touched before onCreate has run; it shows the
     * selected tracker's state and status.
     */
    private lateinit var trackerStatePanelPresenter: TrackerStatePanelPresenter
    /**
     * Caches the fetched last GPS point for trackers whose state reports gsmLbs; an entry stops
     * onTrackerStatesUpdate from requesting it again, and the entry is dropped once gsmLbs is no
     * longer true.
     */
    private val trackerLastPoints: SparseArray<TrackPoint> = SparseArray()
    /**
     * Holds one marker per tracker id. Entries are added only when the provider returns a marker,
     * and removed when a group colour changes or a blocked tracker is deselected.
     */
    private val trackerMarkers: SparseArray<TrackerMarker> = SparseArray()

    private lateinit var tracksPanePresenter: TracksPanePresenter
    private lateinit var unreadEventsPanePresenter: UnreadEventsPresenter
    private lateinit var eventHistoryPanePresenter: EventHistoryPresenter
    /**
     * Maps the three pane menu item ids to their presenters; onOptionsItemSelected looks a
     * presenter up by the clicked item id.
     */
    private lateinit var actionsToPresenters: Map<Int, PanePresenter>

    private lateinit var gcmManager: GcmManager
    private lateinit var trackersUpdatedReceiver: BroadcastReceiver
    private var searchMenuItem: MenuItem? = null
    /**
     * Guards against stacking filter popups; the popup's dismiss listener sets it back to false.
     */
    private var filterOpen = false
    /**
     * Created on the first onStart and kept afterwards, so later starts register the same instance
     * that onStop unregisters.
     */
    private var serviceConfigReceiver: ServiceConfigReceiver? = null

    /**
     * Chosen once in onCreate and null before that, which is why every call on it goes through a
     * safe call.
     */
    var mapProvider: MapProvider? = null
        private set
    /**
     * The running marker refresh pass; a new state update cancels it so only the latest pass keeps
     * working.
     */
    private var trackerStatesJob: Job? = null

    /**
     * For the tile provider, raises the delay to at least 500 ms plus 30 ms per tracker, e.g. 20
     * trackers gives max(base, 1100). This covers the 30 ms pause per located tracker in
     * onTrackerStatesUpdate. A null tracker list counts as 0, giving a 500 ms floor.
     */
    override fun computeDelay(): Long {
        val baseDelay = super.computeDelay()
        if (mapProvider !is TileMapProvider) {
            return baseDelay
        }
        return max(baseDelay, 500L + (appData.trackers?.size ?: 0) * 30L)
    }


    /**
     * Restarts the screen on a fresh instance: finish() ends this one, and the new MapActivity
     * intent starts another.
     */
    override fun onTrackerNotFound() {
        Toast.makeText(this, R.string.error_tracker_not_found_in_db, Toast.LENGTH_SHORT).show()
        finish()
        startActivity(Intent(this, MapActivity::class.java))
    }

    /**
     * Returns null at zero so no count is shown, and the capped resource text above 99, e.g. 5
     * gives "5" and 150 gives the more_than_99 string.
     */
    private fun statusBadgeText(): String? = when {
        appData.unreadCount == 0 -> null
        appData.unreadCount > 99 -> getString(R.string.more_than_99)
        else -> appData.unreadCount.toString()
    }

    /**
     * Expects a JSON TrackerHistoryEntry in the "history_entry" extra and returns quietly if there
     * are no extras or no entry. Decoding runs on the main handler, and a decoding IOException is
     * logged and the entry dropped. Callers invoke this only once the map is ready (onMapReady, or
     * onNewIntent when ready).
     */
    private fun handleHistoryIntent(intent: Intent?) {
        val extras = intent?.extras ?: return
        val entry = extras.getString("history_entry") ?: return
        Logger.debug("Received history entry $entry")
        val isUtc = extras.getBoolean("KEEP_TIMEZONE", false)
        mainHandler.post {
            try {
                // KEEP_TIMEZONE true shows the event time in UTC; otherwise it is shifted into the
                // user's time zone.
                val timeZone = if (isUtc) {
                    DateTimeZone.UTC
                } else {
                    userTimeZone()
                }
                val event: TrackerHistoryEntry = JsonUtil.mapper.readValue(entry, TrackerHistoryEntry::class.java)
                event.time = event.time.withZone(timeZone)
                unreadEventsPanePresenter.addEntry(event)
            } catch (e: IOException) {
                Logger.error("Failed decoding history entry", e)
            }
        }
    }

    /**
     * Walks the SparseArray by index because its keys are sparse tracker ids.
     */
    private fun updateAllMarkers() {
        for (i in 0 until trackerMarkers.size()) {
            updateMarkerVisibility(trackerMarkers.keyAt(i))
        }
    }

    /**
     * Applies appSettings.trackerType: 0 shows all, 1 only the selected tracker, 2 trackers in the
     * selected tracker's group; any other value leaves the marker untouched. showLabel is called
     * only while appSettings.showLabels is false. Ids without a marker are ignored.
     */
    private fun updateMarkerVisibility(id: Int) {
        val selectedTracker = appData.selectedTrackerId
        val marker = trackerMarkers[id] ?: return

        val showLabels = appSettings.showLabels
        when (appSettings.trackerType) {
            0 -> { // all trackers
                marker.show()
                if (!showLabels) {
                    marker.showLabel()
                }
            }
            1 -> { // Selected trackers
                if (selectedTracker != null && selectedTracker == id) {
                    marker.show()
                    if (!showLabels) {
                        marker.showLabel()
                    }
                } else {
                    marker.hide()
                }
            }
            2 -> { // group
                // With nothing selected the group falls back to -1, and the > -1 check then hides
                // every marker; e.g. selected tracker in group 4 shows only trackers whose groupId
                // is 4.
                val selectedGroup = if (selectedTracker != null) {
                    appData.getTracker(selectedTracker).groupId
                } else {
                    -1
                }
                val trackerGroup = appData.getTracker(id).groupId
                if (selectedGroup > -1 && trackerGroup == selectedGroup) {
                    marker.show()
                    if (!showLabels) {
                        marker.showLabel()
                    }
                } else {
                    marker.hide()
                }
            }
        }
    }

    /**
     * Only missing, disabled or invalid Play services count as unavailable; any other result,
     * including ones needing an update, returns true.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        return when (result) {
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SERVICE_DISABLED,
            ConnectionResult.SERVICE_INVALID -> false

            else -> true
        }
    }

    override fun onRecreateRequest() {
        recreate()
    }

    /**
     * The right drawer is the END-gravity drawer of the layout's DrawerLayout, which holds the
     * panes.
     */
    private fun isRightDrawerOpen(): Boolean {
        return findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(GravityCompat.END)
    }

    /**
     * Sends the task to the background instead of finishing, so Back never destroys this activity.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Colours the marker with the tracker's group colour, or opaque 0xFF27A7E1 when appData.groups
     * has no entry for its groupId. The marker is stored only if the provider returns one, which
     * it cannot do while mapProvider is null.
     */
    private fun addTrackerMarker(tracker: TrackerInfo, state: SourceState?) {
        val group = appData.groups[tracker.groupId]
        var trackerColor = 0xFF27A7E1.toInt()
        if (group != null) {
            trackerColor = group.colorInt
        }
        mapProvider?.addMarker(state, tracker.id, tracker.label, trackerColor)?.let {
            trackerMarkers.put(tracker.id, it)
        }
    }

    /**
     * Returns false when the tracker is unknown or its tariff is not in appData.tariffs.
     */
    private fun hasStatusesEnabled(trackerId: Int): Boolean {
        val tracker = appData.getTracker(trackerId)
        return if (tracker != null) {
            appData.tariffs[tracker.source.tariffId]?.isStatusesEnabled ?: false
        } else {
            false
        }
    }

    /**
     * Marker colour is fixed when addMarker creates it, so a marker whose colour no longer matches
     * its group is removed and rebuilt. The entry is removed before updateTracker runs, so
     * updateTracker goes down its create path with the last known state. Trackers without a marker
     * are skipped.
     */
    override fun refreshMarkerColors() {
        super.refreshMarkerColors()

        for (trackerId in appData.trackerIds) {
            val marker = trackerMarkers[trackerId] ?: continue
            val tracker: TrackerInfo = appData.getTracker(trackerId)
            var trackerColor = 0xFF27A7E1.toInt()
            val group: Group? = appData.groups[tracker.groupId]
            if (group != null) {
                trackerColor = group.colorInt
            }
            if (marker.getColor() != trackerColor) {
                trackerMarkers.removeAt(trackerMarkers.indexOfValue(marker))
                marker.remove()
                val state = appData.lastStates[trackerId]
                updateTracker(state, trackerId)
            }
        }
    }

    /**
     * Passes the selected id as both current and previous, so onTrackerSelected only recentres
     * (and may open details) and returns before the pane refresh.
     */
    private fun followSelectedTracker() {
        appData.selectedTrackerId?.let { onTrackerSelected(it, appData.selectedTrackerId) }
    }

    /**
     * Does nothing without a current status. status.color is a hex string without '#', which is
     * prefixed here before Color.parseColor.
     */
    private fun showStatusPopup(anchor: View) {
        val status = trackerStatePanelPresenter.currentStatus() ?: return
        val popup = layoutInflater.inflate(R.layout.view_status_dropdown_item, null)
        popup.findViewById<View>(R.id.statusIcon).setBackgroundColor(Color.parseColor("#${status.color}"))
        popup.findViewById<TextView>(R.id.statusText).text = status.label
        showPopupWindow(anchor, popup, resources.getDimension(R.dimen.status_popup_elevation))
    }

    /**
     * Elevation is applied to both content and window where supported; e.g. an anchor 90 wide and
     * 60 high gives offsets x = 30 and y = -40.
     */
    private fun showPopupWindow(anchor: View, content: View, elevation: Float) {
        ViewCompat.setElevation(content, elevation)
        content.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        val popupWindow = PopupWindow(content, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        // PopupWindow elevation needs Lollipop, so older versions use the framed dialog drawable
        // for the border instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.elevation = elevation
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.drawable.dialog_holo_light_frame))
        }
        // shown slightly right of and overlapping the anchor
        popupWindow.showAsDropDown(anchor, anchor.width / 3, -(anchor.height / 3 * 2))
    }

    private fun closeRightDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(GravityCompat.END)
    }

    /**
     * Closes the START drawer first so both drawers are never open together.
     */
    private fun openRightDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        drawerLayout.closeDrawer(GravityCompat.START)
        drawerLayout.openDrawer(GravityCompat.END)
    }

    /**
     * No-op until the tracker list has an adapter; the query is stored in appData.searchQuery,
     * which the drawer adapter is re-notified to apply. Callers pass it already lowercased.
     */
    private fun filterTrackers(q: String) {
        val listView = findViewById<ExpandableListView>(ViewIds.drawerList) ?: return
        if (listView.adapter == null) {
            return
        }
        appData.searchQuery = q
        drawerAdapter.notifyDataSetChanged()
    }

    /**
     * On success, caches the point, moves an existing marker there and reapplies visibility. Error
     * code 201 returns true from handleError; other codes return false.
     */
    private fun requestLastGpsPoint(id: Int) {
        apiClient.execute(GetLastGpsPointRequest(apiClient.sessionKey, id),
                object: ApiCallback<GetLastGpsPointResponse>(this) {

                    override fun onSuccess(res: GetLastGpsPointResponse) {
                        trackerLastPoints.put(id, res.value)
                        val marker = trackerMarkers[id]
                        marker?.moveTo(res.value)
                        updateMarkerVisibility(id)
                    }

                    override fun handleError(error: ApiError): Boolean {
                        return error.code == 201
                    }
                })
    }

    /**
     * Creates the marker on first sight of a known tracker, otherwise updates it in place. An id
     * unknown to appData returns early without touching visibility.
     */
    private fun updateTracker(state: SourceState?, id: Int) {
        val marker = trackerMarkers[id]
        if (marker == null) {
            val tracker = appData.getTracker(id)
            if (tracker != null) {
                addTrackerMarker(tracker, state)
            } else {
                return
            }
        } else {
            marker.update(state)
        }

        updateMarkerVisibility(id)
    }

    /**
     * Uses request code 1, which onActivityResult matches; trackerId may be null when nothing is
     * selected.
     */
    private fun openTrackerDetails(trackerId: Int?) {
        val intent = Intent(this, NewDetailsActivity::class.java)
        intent.putExtra("trackerId", trackerId)
        startActivityForResult(intent, 1)
    }

    /**
     * Requires a selected tracker (both reads use !!) and calls the API only if its tariff enables
     * statuses. Error 236 is swallowed, 208 triggers onLimitReached, and other codes go to the
     * default handling.
     */
    private fun refreshTrackerStatus() {
        if (hasStatusesEnabled(appData.selectedTrackerId!!)) {
            apiClient.execute(TrackerStatusRequest(apiClient.sessionKey, appData.selectedTrackerId!!),
                    object: ApiCallback<TrackerStatusResponse>(this) {

                        override fun onSuccess(res: TrackerStatusResponse) {
                            trackerStatePanelPresenter.setStatus(res.currentStatus)
                        }

                        override fun handleError(error: ApiError): Boolean = when (error.code) {
                            236 -> true
                            208 -> {
                                onLimitReached()
                                true
                            }
                            else -> super.handleError(error)
                        }
                    })
        }
    }

    /**
     * Runs on lifecycleScope, so the pass stops when the activity is destroyed as well as when a
     * newer update arrives.
     */
    override fun onTrackerStatesUpdate() {
        super.onTrackerStatesUpdate()
        // Cancelling first keeps two passes from interleaving marker updates.
        trackerStatesJob?.cancel()
        trackerStatesJob = lifecycleScope.launch {
            val states = appData.lastStates
            for (el in states) {
                val id = el.key
                val state = el.value
                // Throws CancellationException once the job is cancelled, so a superseded pass
                // stops between trackers.
                ensureActive()
                val gps = state.gps
                if (gps != null) {
                    // gsm/lbs is a nullable Boolean; only an explicit true triggers the one-off
                    // last-point request.
                    if (gps.gsmLbs == true) {
                        if (trackerLastPoints[id] == null) {
                            requestLastGpsPoint(id)
                        }
                    } else {
                        trackerLastPoints.remove(id)
                    }
                    // States without a location get no marker update.
                    if (gps.location != null) {
                        updateTracker(state, id)
                        if (mapProvider is TileMapProvider) {
                            // Paces tile rendering at 30 ms per located tracker, e.g. 20 trackers
                            // take about 600 ms, which computeDelay's 500 + 30·n floor allows for.
                            delay(30)
                        }
                    }
                }
            }
            // With no selection, the previously saved tracker is restored if it has a marker.
            // Otherwise the view falls back to showing all trackers and the saved id and panel are
            // cleared.
            if (appData.selectedTrackerId == null) {
                if (trackerMarkers[appSettings.lastSelectedTrackerId] != null) {
                    appData.selectedTrackerId = appSettings.lastSelectedTrackerId
                } else {
                    appSettings.trackerType = 0
                    appSettings.lastSelectedTrackerId = -1
                    trackerStatePanelPresenter.clear()
                    invalidateOptionsMenu()
                }
                // Selection or trackerType may have changed above, so every marker's visibility is
                // recomputed.
                updateAllMarkers()
            }
            // Re-reads selectedTrackerId because the block above may just have set it.
            if (appData.selectedTrackerId != null) {
                val id = appData.selectedTrackerId!!
                trackerStatePanelPresenter.setTrackerId(id)
                trackerStatePanelPresenter.refresh()
                if (appSettings.following) {
                    moveMapToSelected()
                }
                refreshTrackerStatus()
            }
        }
    }

    /**
     * Rebuilds the menu and reloads the unread events pane only while it is visible.
     */
    override fun onTrackersRefresh() {
        invalidateOptionsMenu()
        if (unreadEventsPanePresenter.isVisible()) {
            unreadEventsPanePresenter.update(true)
        }
    }

    /**
     * Requires a selected tracker. A blocked tracker's marker is taken off the map and out of
     * trackerMarkers; selection and the saved id are cleared before the base class handles the
     * rest.
     */
    override fun deselectTracker() {
        val marker = trackerMarkers[appData.selectedTrackerId!!]
        val tracker = appData.getTracker(appData.selectedTrackerId!!)
        if (marker != null && tracker.source.blocked) {
            trackerMarkers.removeAt(trackerMarkers.indexOfValue(marker))
            marker.remove()
        }
        trackerStatePanelPresenter.clear()
        appData.selectedTrackerId = null
        appSettings.lastSelectedTrackerId = -1
        super.deselectTracker()
    }

    /**
     * The "SUBLIME_PICKER" tag lets onConfigurationChanged and onRestoreInstanceState find this
     * dialog again.
     */
    fun showDatePicker(callback: DatePicker.Callback, date: LocalDateTime?) {
        val datePicker = DatePicker()
        datePicker.date = date
        datePicker.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        datePicker.callback = callback
        datePicker.show(supportFragmentManager, "SUBLIME_PICKER")
    }

    /**
     * Only unlocks the END drawer; it does not open it.
     */
    fun openDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawerLayout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
    }

    override fun onTrackerDetails(trackerId: Int) {
        openTrackerDetails(trackerId)
    }

    /**
     * Replays onStart and onResume on the provider if the activity already reached those states
     * before the map was ready, so the provider's lifecycle matches the activity's.
     */
    @SuppressLint("RestrictedApi")
    override fun onMapReady() {

        mapProvider?.setMyLocationEnabled(true)
        if (mapProvider is GoogleMapProvider) {
            (mapProvider as GoogleMapProvider).setMapReadyListener(this)
        }

        val lifecycleState = lifecycle.currentState
        if (lifecycleState.isAtLeast(Lifecycle.State.STARTED)) {
            mapProvider?.onStart()
        }
        if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapProvider?.onResume()
        }
        super.onMapPause()

        // Handles a history entry delivered before the map was ready, which onNewIntent stored
        // with setIntent.
        handleHistoryIntent(intent)
    }

    override fun onCollapseSearch() {
        super.onCollapseSearch()
        searchMenuItem?.collapseActionView()
    }

    /**
     * Ignores ids without a last state, opens details for a just-registered tracker, and always
     * recentres on its location. Reselecting the same id stops there; a new id refreshes the panel
     * and status, unlocks the right drawer, hides every pane except unread events, and saves the
     * id.
     */
    override fun onTrackerSelected(id: Int, prevSelectedId: Int?) {
        appData.lastStates[id] ?:  return

        if (appData.lastStates[id]!!.connectionStatus == ConnectionStatus.just_registered) {
            openTrackerDetails(id)
        }

        val gps = appData.lastStates[id]!!.gps
        if (gps != null) {
            val location = gps.location
            if (location != null) {
                mapProvider?.moveTo(location)
            }
        }
        if (prevSelectedId != null) {
            if (id == prevSelectedId) {
                return
            }
        }
        trackerStatePanelPresenter.setTrackerId(id)
        trackerStatePanelPresenter.refresh()
        refreshTrackerStatus()
        openDrawer()
        for (presenter in actionsToPresenters.values) {
            if (presenter === unreadEventsPanePresenter) {
                continue
            }
            presenter.hide()
            if (presenter.isVisible()) {
                presenter.update(false)
            }
        }
        invalidateOptionsMenu()
        appSettings.lastSelectedTrackerId = id
        updateAllMarkers()
    }

    /**
     * Detaches this activity as the provider's listener.
     */
    override fun onMapPause() {
        mapProvider?.removeListener(this)
    }

    /**
     * While the search view is expanded the menu is not rebuilt, so onCreateOptionsMenu does not
     * replace searchMenuItem and its listeners mid-query.
     */
    override fun invalidateOptionsMenu() {
        if (searchMenuItem?.isActionViewExpanded == true) {
            // Don't update options menu during a search.
            return
        }
        super.invalidateOptionsMenu()
    }

    /**
     * EasyPermissions calls this after the permissions requested with code 111 are granted. The
     * local copy lets the nullable property be smart-cast.
     */
    @AfterPermissionGranted(111)
    fun locationPermissionsGranted() {
        val mapProvider = mapProvider
        if (mapProvider?.isReady() == true) {
            mapProvider.setMyLocationEnabled(true)
        }
    }

    /**
     * Request code 1 comes from openTrackerDetails. Result 222 restarts the screen, and 333
     * carries optional extras, for which data is assumed non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    222 -> {
                        onTrackerNotFound()
                    }
                    333 -> {
                        if (data!!.hasExtra("new_tracker_label")) {
                            renameSelectedTracker(data.getStringExtra("new_tracker_label")!!)
                        }
                        if (data.hasExtra("new_tracker_status")) {
                            val status = data.getSerializableExtra("new_tracker_status") as Status
                            trackerStatePanelPresenter.setStatus(status)
                        }
                        // Clearing the cached trackers and groups, with the spinner as empty view,
                        // shows a loading state while the list is rebuilt.
                        if (data.hasExtra("changed_tracker_settings")) {
                            val listView = findViewById<ExpandableListView>(ViewIds.drawerList)
                                    listView.setEmptyView(findViewById(R.id.trackersLoadingSpinner))
                            appData.cachedTrackers = null
                            appData.cachedGroups = null
                            drawerAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Re-creates an open date picker with its callback and date after a configuration change.
     * show() commits a fragment transaction, which throws IllegalStateException once state is
     * saved; that case is only printed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val fragment = supportFragmentManager.findFragmentByTag("SUBLIME_PICKER")
        if (fragment != null) {
            val picker = fragment as DatePicker
            val callback = picker.callback
            val date = picker.date
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
            try {
                showDatePicker(callback, date)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * setContentView must come first, since every findViewById below depends on it; the presenters
     * are then initialised and the drawer set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_map)

        trackerStatePanelPresenter = TrackerStatePanelPresenter(this, appData)
        findViewById<FrameLayout>(ViewIds.trackerStatePanel).setThrottledClickListener {
            followSelectedTracker()
        }
        findViewById<ImageButton>(ViewIds.trackerTypeButton).setThrottledClickListener {
            showTrackerTypeMenu(it)
        }
        findViewById<TextView>(ViewIds.viewStatus).setThrottledClickListener {
            showStatusPopup(it)
        }

        tracksPanePresenter = TracksPanePresenter(this, apiClient, appData)
        unreadEventsPanePresenter = UnreadEventsPresenter(this, apiClient, appData)
        eventHistoryPanePresenter = EventHistoryPresenter(this, apiClient, appData)
        actionsToPresenters = mapOf(
            R.id.tracker_tracks_action to tracksPanePresenter,
            R.id.unread_events_action to unreadEventsPanePresenter,
            R.id.tracker_event_history_action to eventHistoryPanePresenter
        )
        for (presenter in actionsToPresenters.values) {
            presenter.init()
        }

        setupDrawer()

        // Uses Google maps when GIS is enabled or the package is premium and Play services are
        // usable; otherwise the tile provider. initialize receives the root view before create is
        // called.
        mapProvider = if ((appSettings.gisEnabled || appSettings.gisPackage.value == GisPackage.premium) && isPlayServicesAvailable()) {
                GoogleMapProvider(this, this, findViewById(R.id.mapLegalNotice))
            } else {
                TileMapProvider(this, this, findViewById(R.id.mapLegalNotice))
            }
        mapProvider?.initialize(savedInstanceState, findViewById<View>(android.R.id.content).rootView)

        gcmManager = GcmManager(this)
        // Registered in onStart; reloads trackers only while the API client is logged in.
        trackersUpdatedReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (apiClient.isLoggedIn) {
                    reloadTrackers()
                }
            }
        }
        mapProvider?.create()

        sendCheckin()
    }

    /**
     * Puts the unread count badge on the events item, where statusBadgeText returning null means
     * no count. The search item is shown only in tracker list mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        mapProvider?.setupMenu(menu)

        BadgeHelper.setBadge(
                this,
                menu.findItem(R.id.unread_events_action),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_action_events, theme),
        BadgeHelper.Tint.RED,
        statusBadgeText())
        searchMenuItem = menu.findItem(R.id.action_search)
        if (searchMenuItem != null) {
            searchMenuItem!!.isVisible = isTrackerListMode()
        }
        setupSearch()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns early without a SearchManager. The maximum width lets the search view use the full
     * toolbar.
     */
    private fun setupSearch() {
        val searchManager =
                getSystemService(Context.SEARCH_SERVICE) as SearchManager? ?: return

        val searchView = searchMenuItem?.actionView as SearchView?

        if (searchView != null) {
            searchView.maxWidth = Int.MAX_VALUE
            searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
                // Clears focus to hide the keyboard; returning false leaves the submit to the
                // SearchView's default handling.
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchMenuItem?.actionView?.clearFocus()
                    return false
                }

                // Filters live on each keystroke, lowercased with the default locale.
                override fun onQueryTextChange(query: String): Boolean {
                    filterTrackers(query.lowercase(Locale.getDefault()))
                    return true
                }
            })

            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, object: MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                drawerAdapter.setSearching(true)
                return true
            }

            // Leaving search mode tells the adapter and resets the stored search state.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                drawerAdapter.setSearching(false)
                resetSearchState()
                return true
            }
        })

        MenuItemCompat.setActionView(searchMenuItem, searchView)
    }

    /**
     * Touching my-location while following a selected tracker stops following. Returning false
     * lets the map run its default my-location behaviour.
     */
    override fun onMyLocationButtonClick(): Boolean {
        if (appSettings.following) {
            if (appData.selectedTrackerId != null) {
                stopFollowing()
            }
        }
        return false
    }

    /**
     * Before the map is ready the intent is kept as the activity's intent, and onMapReady handles
     * it later.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val mapProvider = mapProvider
        if (mapProvider?.isReady() == true) {
            handleHistoryIntent(intent)
        } else {
            setIntent(intent)
        }
    }

    /**
     * The filter and home items fall through to the pane lookup, which has no entry for them. The
     * status item opens details and returns at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.tracker_filter_action) {
            showTrackerFilter()
        } else if (id == R.id.tracker_status_action) {
            openTrackerDetails(appData.selectedTrackerId)
            return super.onOptionsItemSelected(item)
        }

        val presenter = actionsToPresenters[id]
        if (presenter != null) {
            // A visible pane toggles the drawer. Otherwise the other panes are hidden and this one
            // is updated with the current drawer state before the drawer opens.
            if (presenter.isVisible()) {
                if (isRightDrawerOpen()) {
                    closeRightDrawer()
                } else {
                    openRightDrawer()
                }
            } else {
                for (p in actionsToPresenters.values) {
                    if (p !== presenter) {
                        p.hide()
                    }
                }
                presenter.update(isRightDrawerOpen())
                openRightDrawer()
            }
        }

        if (id == android.R.id.home) {
            closeRightDrawer()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The check-all box has three states: unchecked and opaque means every status is excluded,
     * checked and opaque means none is, and checked at 0.5 alpha means some are. E.g. with two of
     * five statuses excluded it opens checked and half transparent. Every change is saved via
     * applyExcludedStatuses, the list is refreshed, search is reset, and the menu is rebuilt so
     * the filter icon follows isFilterActive.
     */
    private fun showTrackerFilter() {
        if (filterOpen) {
            return
        }
        filterOpen = true

        @SuppressLint("InflateParams") val filterView = layoutInflater.inflate(R.layout.view_tracker_filter, null)
        filterView.findViewById<View>(R.id.checkAllLayout).setOnClickListener {
            val checkAll = it.findViewById<CheckBox>(R.id.checkAllBox)
            checkAll.alpha = 1f
            checkAll.isChecked = !checkAll.isChecked
            // Check-all resets the excluded set to empty or to every status, then syncs each item
            // checkbox found by its status tag.
            appData.excludedStatuses.clear()
            if (!checkAll.isChecked) {
                appData.excludedStatuses.addAll(ConnectionStatus.values())
            }
            val connLen = ConnectionStatus.values().size
            for (i in 0 until connLen) {
                val status = ConnectionStatus.values()[i]
                val statusView = filterView.findViewWithTag<View>(status)
                if (statusView != null) {
                    val chb = statusView.findViewById<CheckBox>(R.id.itemCheckbox)
                    chb.isChecked = checkAll.isChecked
                }
            }
            appSettings.applyExcludedStatuses(
                appData.excludedStatuses
            )
            drawerAdapter.notifyDataSetChanged()
            resetSearchState()
            invalidateOptionsMenu()
        }
        if (appData.excludedStatuses.size == ConnectionStatus.values().size) {
            filterView.findViewById<CheckBox>(R.id.checkAllBox).apply {
                isChecked = false
                alpha = 1f
            }
        } else if (appData.excludedStatuses.isEmpty()) {
            filterView.findViewById<CheckBox>(R.id.checkAllBox).apply {
                isChecked = true
                alpha = 1f
            }
        } else {
            filterView.findViewById<CheckBox>(R.id.checkAllBox).apply {
                isChecked = true
                alpha = 0.5f
            }
        }
        val container = filterView.findViewById<LinearLayout>(R.id.status_container)
        val itemViewListener = View.OnClickListener {
            val chb = it.findViewById<CheckBox>(R.id.itemCheckbox)
            chb.isChecked = !chb.isChecked
            // Item rows carry their ConnectionStatus as tag, set when the rows are inflated below.
            val status = it.tag as ConnectionStatus
            // Defaults to the partial state first, then corrects it if the set became full or
            // empty.
            filterView.findViewById<View>(R.id.checkAllBox).alpha = 0.5f
            filterView.findViewById<CheckBox>(R.id.checkAllBox).isChecked = true
            if (chb.isChecked) {
                appData.excludedStatuses.remove(status)
            } else {
                appData.excludedStatuses.add(status)
            }
            if (appData.excludedStatuses.size == ConnectionStatus.values().size) {
                filterView.findViewById<CheckBox>(R.id.checkAllBox).apply {
                    isChecked = false
                    alpha = 1f
                }
            } else if (appData.excludedStatuses.isEmpty()) {
                filterView.findViewById<CheckBox>(R.id.checkAllBox).apply {
                    isChecked = true
                    alpha = 1f
                }
            }
            appSettings.applyExcludedStatuses(appData.excludedStatuses)
            drawerAdapter.notifyDataSetChanged()
            resetSearchState()
            invalidateOptionsMenu()
        }
        for (status in ConnectionStatus.values()) {
            val item = layoutInflater.inflate(R.layout.view_filter_connection_item, container, false)
            item.findViewById<TextView>(R.id.itemLabel).setText(status.stringId)
            StatusIcons.bind(item.findViewById(R.id.itemIcon), status)
            item.findViewById<CheckBox>(R.id.itemCheckbox).isChecked = !appData.excludedStatuses.contains(status)
            item.tag = status
            item.setOnClickListener(itemViewListener)
            container.addView(item)
        }
        // Focusable popup; dismissing it clears filterOpen so the filter can be opened again.
        val filterPopup = PopupWindow(filterView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        filterPopup.setOnDismissListener { filterOpen = false }
        filterPopup.isOutsideTouchable = true
        filterPopup.setBackgroundDrawable(ColorDrawable())
        filterPopup.showAsDropDown(findViewById(R.id.tracker_filter_action))
    }

    override fun onPause() {
        super.onPause()
        mapProvider?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapProvider?.onResume()
    }
    /**
     * Loads the unread events pane once creation is complete.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        unreadEventsPanePresenter.update(false)
    }

    /**
     * Tracker actions are only ever shown here, when a tracker is selected outside list mode. The
     * filter icon is the filled variant while a filter is active.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (appData.selectedTrackerId != null && !isTrackerListMode()) {
            menu.findItem(R.id.tracker_status_action)?.isVisible = true
            menu.findItem(R.id.tracker_tracks_action)?.isVisible = true
            menu.findItem(R.id.tracker_event_history_action)?.isVisible = true
        }

        menu.findItem(R.id.tracker_filter_action)?.run {
            setIcon(if (appData.isFilterActive) R.drawable.ic_filter_fill else R.drawable.ic_filter_toolbar)
            isVisible = isTrackerListMode()
        }
        menu.findItem(R.id.unread_events_action)?.isVisible = !isTrackerListMode()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Drops any date picker restored with the saved state, committing now so it is gone before the
     * drawer check, and starts with the right drawer closed.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentByTag("SUBLIME_PICKER")
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitNow()
        }
        if (isRightDrawerOpen()) {
            closeRightDrawer()
        }
    }

    /**
     * Registers GCM only when the session is not active and resumes visible panes. Each receiver
     * registered here is unregistered in onStop; serviceConfigReceiver uses a context
     * registration, not the local broadcast manager.
     */
    override fun onStart() {
        super.onStart()
        mapProvider?.onStart()

        if (!SessionHelper.isActive(apiClient.sessionKey)) {
            gcmManager.register()
        }
        for (presenter in actionsToPresenters.values) {
            if (presenter.isVisible()) {
                presenter.resume()
            }
        }
        val filter = IntentFilter("com.elralix.android.tracker.trackersUpdated")
        LocalBroadcastManager.getInstance(this).registerReceiver(trackersUpdatedReceiver, filter)
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmManager, IntentFilter("tokenRefreshed"))
        if (serviceConfigReceiver == null) {
            serviceConfigReceiver = ServiceConfigReceiver(this, findViewById(ViewIds.serviceButton))
        }
        registerReceiver(serviceConfigReceiver, IntentFilter("SERVICE_CONFIG_UPDATED"))
        serviceConfigReceiver?.refresh()
    }

    override fun onStop() {
        super.onStop()
        mapProvider?.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackersUpdatedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmManager)
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored.
        try {
            if (serviceConfigReceiver != null) {
                unregisterReceiver(serviceConfigReceiver)
            }
        } catch (ignored: IllegalArgumentException) {
        }
        // Saves the selection only for the selected or group modes, e.g. type 1 with tracker 42
        // saves 42, while type 0 saves -1.
        val trackerId = appData.selectedTrackerId
        appSettings.lastSelectedTrackerId =
            if (appSettings.trackerType == 0 || trackerId == null)
                -1
            else trackerId

    }

    /**
     * Group and selected modes are disabled while nothing is selected. Turning follow on centres
     * the map immediately, and any choice reapplies marker visibility.
     */
    fun showTrackerTypeMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.tracker_show_type, popup.menu)
        val menuItem = popup.menu.findItem(trackerTypeToMenuId(appSettings.trackerType))
        if (menuItem != null) {
            menuItem.isChecked = true
        }
        if (appData.selectedTrackerId == null) {
            popup.menu.findItem(R.id.tracker_show_type_group).isEnabled = false
            popup.menu.findItem(R.id.tracker_show_type_selected).isEnabled = false
        }
        val menuItemFollow = popup.menu.findItem(R.id.tracker_follow)
        if (menuItemFollow != null) {
            menuItemFollow.isChecked = appSettings.following
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.tracker_show_type_all -> {
                        appSettings.trackerType = 0
                    }
                    R.id.tracker_show_type_group -> {
                        appSettings.trackerType = 2
                    }
                    R.id.tracker_show_type_selected -> {
                        appSettings.trackerType = 1
                    }
                    R.id.tracker_follow -> {
                        item.isChecked = !item.isChecked
                        appSettings.following = item.isChecked
                        if (item.isChecked) {
                            moveMapToSelected()
                        }
                    }
                }
                updateAllMarkers()
                return true
            }

        })
        popup.show()
    }

    /**
     * Shows the toast only when following was actually on.
     */
    fun stopFollowing() {
        if (appSettings.following) {
            appSettings.following = false
            Toast.makeText(this, R.string.follow_disabled, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inverse of the type mapping in showTrackerTypeMenu; unknown types map to the "all" item.
     */
    private fun trackerTypeToMenuId(type: Int): Int {
        return when (type) {
            2 -> R.id.tracker_show_type_group
            1 -> R.id.tracker_show_type_selected
            else -> R.id.tracker_show_type_all
        }
    }

    /**
     * Centres on the selected tracker's last location, doing nothing if it has none.
     */
    private fun moveMapToSelected() {
        val selectedId = appData.selectedTrackerId ?: return
        val state = appData.lastStates[selectedId]
        if (state != null) {
            state.gps?.location?.let { mapProvider?.centerOn(it) }
        }
    }

    /**
     * Updates the stored label, refreshes the panel, and relabels the marker honouring the
     * showLabels setting.
     */
    private fun renameSelectedTracker(label: String) {
        appData.selectedTrackerId?.let {
            appData.getTracker(it).label = label
            trackerStatePanelPresenter.setTrackerId(it)
            trackerMarkers[it]?.setLabel(label, appSettings.showLabels)
        }
    }

    /**
     * Skipped without a check-in code or if one was sent in the last two hours. The throttle is
     * marked only on success, so a failed check-in is tried again on the next onCreate; every
     * error is handled silently.
     */
    private fun sendCheckin() {
        if (TextUtils.isEmpty(appSettings.checkinCode) || RequestThrottle.isRecent(TimeUnit.HOURS, 2L, CHECKIN_THROTTLE_KEY)) {
            return
        }
        apiClient.execute(AuditCheckinRequest(appSettings.checkinCode!!), object : ApiCallback<SuccessResponse>(this) {
            override fun onSuccess(resp: SuccessResponse) {
                RequestThrottle.markSent(CHECKIN_THROTTLE_KEY)
            }

            override fun handleError(error: ApiError): Boolean {
                return true
            }
        })
    }

    companion object {
        /**
         * Shared by RequestThrottle.isRecent and markSent so both refer to the same check-in
         * record.
         */
        private const val CHECKIN_THROTTLE_KEY = "CHECKIN"
    }
}
