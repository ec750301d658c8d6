/*
 * Base screen for task details that pairs a map with a list of task components. onCreate picks a
 * Google map when Play Services are available and a fallback map otherwise; navigateToLogin then
 * loads user info, settings and subclass data. Responses call onLoadComplete, which does nothing
 * until isDataLoaded holds; it then checks the task's tracker against its tariff, fetches the
 * tracker state if needed and calls applyPreferences. When the map is ready the tracker marker is
 * redrawn and the subclass's drawOnMap runs.
 */
package com.elralix.android.client.app.ui.task

import com.afollestad.materialdialogs.MaterialDialog
import core.FallbackMapProvider
import app.core.ApiCallback
import app.core.ComponentHost
import com.elralix.android.client.app.map.google.GoogleMapProvider
import app.core.MapController
import core.MapComponent
import app.core.MapMarker
import core.PlayServicesChecker
import app.core.ViewIds2
import app.core.setOnSingleClickListener
import com.elralix.android.client.app.api.employee.EmployeeListRequest
import com.elralix.android.client.app.api.employee.EmployeeListResponse
import com.elralix.android.client.app.api.tracker.state.GetStateRequest
import com.elralix.android.client.app.api.tracker.state.GetStateResponse
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.xgps.client.app.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class TaskDetailsActivity2 : BaseTrackerListActivity(), MapComponent.Listener, MapComponent.StateListener {


    /**
     * Stays -1 when the intent carries no task id; navigateToLogin treats any negative value as an
     * error and closes the screen.
     */
    @JvmField
    protected var taskId = -1

    protected var taskEntry: TaskEntry? = null

    /**
     * Only employees linked to a tracker, filled by EmployeeListCallback.
     */
    val employees: MutableList<Employee> = arrayListOf()

    /**
     * Last known state of the assigned tracker; once set, onLoadComplete stops fetching it and the
     * marker can be drawn.
     */
    protected var sourceState: SourceState? = null
    private var trackerMarker: MapMarker? = null

    protected lateinit var map: MapController

    protected var adapter: ComponentHost? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        taskId = intent.getIntExtra("TASK_ID_PARAM", -1)

        val mapTypeButton: View = findViewById(R.id.mapTypeButton)
        mapTypeButton.setOnSingleClickListener { showMapTypeMenu(it) }

        map = if (PlayServicesChecker.isAvailable(this)) {
            GoogleMapProvider(this, null, findViewById<TextView>(R.id.mapLegalNotice))
        } else FallbackMapProvider(this, null, findViewById<TextView>(R.id.mapLegalNotice))

        map.setListener(this)
        // The listener is set before create so map callbacks reach this activity.
        map.create(savedInstanceState, findViewById<View>(android.R.id.content).rootView)
    }

    protected abstract fun getLayoutResId(): Int

    abstract override fun applyPreferences()

    protected abstract fun loadData()

    /**
     * The list of task components is bound through a ComponentHost kept in adapter.
     */
    protected fun setupRecycler() {
        val recyclerView = findViewById<RecyclerView>(ViewIds2.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ComponentHost()
        recyclerView.adapter = adapter
    }

    /**
     * A null task entry always yields false, as does missing permission to update tasks.
     */
    open fun canEditTask(): Boolean {
        return taskEntry != null && taskEntry!!.canBeEdit() && canUpdateTasks()
    }

    open fun canReassignTask(): Boolean {
        return taskEntry != null && taskEntry!!.canBeReassigned() && canUpdateTasks()
    }

    protected abstract fun refreshContent()

    /**
     * Trackers, groups, tariffs and employees are requested only for a task with a tracker;
     * onLoadComplete runs right away and returns early until that data is present.
     */
    protected open fun loadTrackerData() {
        if (taskEntry?.trackerId != null) {
            loadEmployees()
        }
        onLoadComplete()
    }

    abstract fun drawOnMap()

    /**
     * When the map is ready it is drawn now; otherwise initialization is started instead.
     */
    open fun refreshView() {
        hideProgress()
        refreshContent()
        if (map.isReady()) {
            onMapReady()
        } else map.initMap()
    }

    /**
     * Called after each response, so the checks must tolerate partial data; isDataLoaded gates
     * everything below.
     */
    override fun onLoadComplete() {
        if (!isDataLoaded()) return
        val trackerId = taskEntry?.trackerId

        if (trackerId == null) {
            applyPreferences()
        } else {
            // check tracker settings
            val trackerInfo = appData.findTracker(trackerId)
            // A tracker with no tariff restriction is allowed; a missing or blocked tracker, or a
            // tariff with tasks disabled, closes the screen.
            val taskRestriction = appData.tariffs[trackerInfo?.source?.tariffId]
            if (trackerInfo == null || trackerInfo.source!!.blocked
                    || taskRestriction != null && !taskRestriction.isTasksEnabled()) {

                showErrorAndFinish(R.string.error_get_task_info)
            } else {
                // With the state already known, preferences are applied directly; otherwise
                // loading it calls back here.
                if (sourceState != null) {
                    applyPreferences()
                } else loadTrackerState(trackerId)
            }
        }
    }

    private fun showErrorAndFinish(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun loadTrackerState(trackerId: Int) {
        api.send(GetStateRequest(trackerId, api.sessionKey),
                object : ApiCallback<GetStateResponse>(this) {
                    override fun onSuccess(res: GetStateResponse) {
                        sourceState = res.state
                        onLoadComplete()
                    }
                })
    }

    /**
     * Trackers, groups and tariffs are needed only when the task has a tracker; for a task without
     * one, the entry, settings and user info are enough.
     */
    private fun isDataLoaded(): Boolean {
        return taskEntry != null && appData.userSettings != null && appData.userInfo != null
                && (taskEntry?.trackerId == null || appData.trackers != null && appData.groups != null && appData.tariffs != null)
    }

    private fun addTrackerMarker(info: TrackerInfo, state: SourceState) {
        val group = appData.groups[info.groupId]
        // Uses the group's colour, or a fixed fallback when the tracker's group is not found.
        val color = if (group != null) group.colorInt else 0xFF27A7E1.toInt()
        trackerMarker = map.addTrackerMarker(state, info.id, info.label, color)
    }

    private fun loadEmployees() {
        api.send(EmployeeListRequest(api.sessionKey), EmployeeListCallback(this, this))
        loadTrackers()
        loadGroups()
        loadTariffs()
    }

    override fun showLoading(show: Boolean) {
        super.showLoading(show)
        // The coordinator view is hidden while loading and shown again in hideProgress.
        val view = findViewById<ViewGroup>(com.karumi.dexter.R.id.coordinator)
        view?.visibility = View.GONE
    }

    override fun hideProgress() {
        super.hideProgress()
        val view = findViewById<ViewGroup>(com.karumi.dexter.R.id.coordinator)
        view?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the selection screen started with request code 999 returns 888, that result code is
        // passed on as this activity's own result.
        if (requestCode == 999 && resultCode == 888) {
            setResult(resultCode)
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun navigateToLogin() {
        // A missing task id closes the screen; otherwise all data loads start, with the loading
        // indicator shown.
        if (taskId < 0) {
            Toast.makeText(this, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
            finish()
        } else {
            showLoading(true)
            loadUserInfo()
            loadUserSettings()
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        // The map is resumed and refreshed on each return to the foreground.
        map.resume()
        map.refresh()
    }

    override fun onPause() {
        hideKeyboard()
        map.pause()
        super.onPause()
    }

    override fun onStart() {
        map.resume()
        super.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed so subclasses can apply their own back handling.
            android.R.id.home -> onBackPressed()
            R.id.reassign -> reassignTask()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onMapReady() {
        map.updateLoadingState(false)
        refreshTrackerMarker()
        drawOnMap()
    }

    private fun refreshTrackerMarker() {
        // The old marker is always removed first, so repeated calls never leave duplicates.
        if (trackerMarker != null) {
            trackerMarker!!.remove()
            trackerMarker = null
        }
        // A marker is added only for a task with a tracker, once all data, the tracker state and
        // the tracker's info are available.
        if (taskEntry?.trackerId == null || !isDataLoaded()) return // not ready
        if (sourceState != null) {
            val trackerInfo = appData.findTracker(taskEntry!!.trackerId!!) ?: return
            addTrackerMarker(trackerInfo, sourceState!!)
        }
    }

    abstract fun reassignTask()

    private fun showMapTypeMenu(view: View) {
        map.openMapTypeMenu(view)
    }

    override fun onDestroy() {
        // The listener is cleared before teardown so later map callbacks no longer reach this
        // activity.
        map.setListener(null)
        super.onDestroy()
    }

    /**
     * Show standard save/discard dialog.
     */
    protected fun showSaveChangesDialog(onPositive: MaterialDialog.SingleButtonCallback, onNegative: MaterialDialog.SingleButtonCallback) {
        MaterialDialog.Builder(this)
                .content(R.string.save_changes)
                .positiveText(R.string.save)
                .negativeText(R.string.discard)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show()
    }

    protected fun openEmployeeSelection() {
        // Does nothing without a task; route tasks also pass their checkpoint ids, and the
        // assigned tracker is passed only when set.
        val task = taskEntry ?: return
        val assignedTrackerId = taskEntry?.trackerId
        val intent = Intent(this, SelectEmployeeActivity::class.java)
        if (task is RouteStartEndTaskEntry) {
            intent.putIntegerArrayListExtra("CHECKPOINTS_TAG", task.checkpoint_ids as ArrayList<Int?>)
        }
        if (task.location != null) {
            intent.putExtra("TASK_LOCATION_TAG",
                    TrackerLocation(task.location!!.lat, task.location!!.lng))
        }
        intent.putExtra("TASK_ID_TAG", task.id)
        if (assignedTrackerId != null) {
            intent.putExtra("ASSIGNED_TRACKER_ID_TAG", assignedTrackerId)
        }
        // Request code 999 is the one onActivityResult checks for.
        startActivityForResult(intent, 999)
    }

    private class EmployeeListCallback constructor(activity: Activity, private val taskActivity: TaskDetailsActivity2)
        : ApiCallback<EmployeeListResponse>(activity) {

        override fun onSuccess(data: EmployeeListResponse) {
            // The list is cleared and rebuilt on each response, keeping only employees with a
            // tracker, before readiness is checked again.
            taskActivity.employees.clear()

            for (employee in data.list ?: emptyList()) {
                if (employee.trackerId != null) {
                    taskActivity.employees.add(employee)
                }
            }

            taskActivity.onLoadComplete()
        }
    }

    companion object {
    }
}
