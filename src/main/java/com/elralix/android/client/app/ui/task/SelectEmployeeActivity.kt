/*
 * Lets the user pick which tracker, and so which employee, a task or route is assigned to, then
 * sends that assignment to the server. onCreate reads the task id, the current tracker id,
 * optional checkpoint ids and an optional task location from the intent. navigateToLogin requests
 * the employee list and, when checkpoints exist, their locations, while the base class loads the
 * trackers and their states. Once states arrive, onStatesLoaded computes distances to the task
 * location, and refreshList sorts the trackers and hands them to EmployeeAdapter, whose first row
 * stands for unassigned. A row tap records the choice through selectTracker, which reveals the
 * save menu item that calls assignTask.
 */
package com.elralix.android.client.app.ui.task

import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.core.ActivitySelectEmployeeBinding
import app.core.ApiCallback
import app.core.AvatarLoader
import org.apache.commons.collections4.CollectionUtils as CollectionSearch
import org.apache.commons.collections4.comparators.ComparatorChain as CompositeComparator
import app.core.DividerDecoration
import androidx.recyclerview.widget.DefaultItemAnimator as ListItemAnimator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator as RevealInterpolator
import app.core.SelectEmployeeItemBinding
import com.afollestad.materialdialogs.MaterialDialog as SimpleDialog
import androidx.transition.Slide as SlideTransition
import app.core.ThemeUtils
import app.core.TrackerListAdapter
import androidx.transition.TransitionManager as TransitionHelper
import app.core.UnitFormatter
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.employee.EmployeeListRequest
import com.elralix.android.client.app.api.employee.EmployeeListResponse
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.task.CheckpointListRequest
import com.elralix.android.client.app.api.task.CheckpointListResponse
import com.elralix.android.client.app.api.task.RouteAssignRequest
import com.elralix.android.client.app.api.task.TaskAssignRequest
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.xgps.client.app.R
import java.util.Collections
import java.util.Locale

/**
 * Every exit reports result code 888: onCreate sets it, and assignTask sets it again before each
 * finish.
 */
class SelectEmployeeActivity : BaseTrackerListActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on first access without synchronization, so it must only be used from the main
     * thread; onCreate passes its root to setContentView.
     */
    private val binding: ActivitySelectEmployeeBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySelectEmployeeBinding.inflate(layoutInflater)
    }

    /**
     * Filled by the employee list response and searched in onBindItem to match an employee to each
     * tracker by trackerId.
     */
    private val employees = mutableListOf<Employee>()
    /**
     * Backing list of EmployeeAdapter, changed through setItems and clearItems; adapter position p
     * maps to trackers[p - 1] because position 0 is the unassigned row.
     */
    private val trackers = mutableListOf<TrackerInfo>()
    /**
     * Distance from each tracker to the task location, keyed by tracker id and filled by
     * collectDistances; entries are only added or overwritten within this class, never removed.
     */
    private val distances = SparseArray<Float>()

    /**
     * refreshList chooses between these by preferenceStorage.employeesSort: 0 picks
     * labelComparator and any other value picks distanceSorter.
     */
    private lateinit var labelComparator: Comparator<TrackerInfo>
    private lateinit var distanceSorter: CompositeComparator<TrackerInfo>

    /**
     * Set once tracker states have loaded; while it is true, loadTrackerStates skips reloading,
     * and navigateToLogin resets it for a refresh.
     */
    private var listReady = false
    /**
     * Set when the employee list request finishes; onLoadComplete does nothing until it is true.
     */
    private var dataLoaded = false
    private var adapter: EmployeeAdapter? = null
    /**
     * Non-null when the intent carried checkpoint ids, which makes this a route assignment instead
     * of a task assignment.
     */
    private var checkpointIds: List<Int>? = null
    /**
     * Taken from the intent or, for routes, from the first checkpoint's location; distances are
     * measured from it.
     */
    private var taskLocation: TrackerLocation? = null
    /**
     * -1 means no tracker and matches the unassigned header row; the intent default is also -1.
     */
    private var assignedTrackerId: Int = 0
    private var taskId: Int = 0
    /**
     * True once the user has picked a row; it shows the save menu item and makes the home button
     * ask before leaving, and it survives recreation through the saved instance state.
     */
    private var isTouched: Boolean = false

    private fun initSorting() {

        // The first comparator that returns non-zero decides the order. For A at 500 m labelled
        // "beta", B with no distance and C at 500 m labelled "Alpha", the order is C, A, B.
        distanceSorter = CompositeComparator()

        // Distances are compared as floats, so only equal distances fall through to the label
        // comparator. Trackers with no entry get Float.MAX_VALUE, so they
        // sort after every tracker with a known distance.
        distanceSorter.addComparator(Comparator<TrackerInfo> { o1, o2 ->
            distances.get(o1.id, Float.MAX_VALUE).compareTo(distances.get(o2.id, Float.MAX_VALUE))
        })

        distanceSorter.addComparator(Comparator<TrackerInfo> { left, right ->
            left.label.lowercase(Locale.getDefault()).compareTo(
                    right.label.lowercase(Locale.getDefault())
            )
        })

        // Used alone when sorting by name; labels are lowercased with the default locale, so
        // "Beta" and "alpha" compare as "beta" and "alpha".
        labelComparator = Comparator<TrackerInfo> { left, right ->
            left.label.lowercase(Locale.getDefault()).compareTo(
                    right.label.lowercase(Locale.getDefault())
            )
        }

    }

    /**
     * Stores the distance from taskLocation for every tracker in appData.trackers whose state has
     * a readable position; both callers first check that taskLocation is non-null.
     */
    private fun collectDistances() {
        appData.trackers?.let {
            it.forEach { trackerInfo ->
                try {
                    appData.sourceStates[trackerInfo.id]?.let {
                        // Just-registered trackers get no distance here, so they sort after
                        // measured trackers in distance order.
                        if (it.connectionStatus === ConnectionStatus.just_registered) {
                            return@forEach
                        }
                        // Any NullPointerException raised while reading the position is caught
                        // below and leaves that tracker without a new distance.
                        val distance = it.gps.location.distance(taskLocation!!)
                        distances.put(trackerInfo.id, distance)
                    }
                } catch (e: NullPointerException) {
                    // trackers without a known position get no distance
                }
            }
        }
    }


    /**
     * On the first call there is no adapter, so setupRecyclerView builds one and calls back here.
     * Later calls stop the refresh spinner, re-enable clicks, then sort and show the trackers.
     */
    private fun refreshList() {
        if (adapter == null) {
            setupRecyclerView()
        } else {
            binding.swipeRefresh.isRefreshing = false
            binding.recyclerView.isClickable = true
            val items = appData.trackers ?: ArrayList<TrackerInfo>()
            // Collections.sort sorts appData.trackers in place when it exists, so the shared list
            // keeps this order.
            Collections.sort(items, if (preferenceStorage.employeesSort == 0) labelComparator else distanceSorter)
            // setItems copies the sorted items into trackers and adds the unassigned header row.
            adapter!!.setItems(items)
            binding.recyclerView.scrollToPosition(0)
        }
    }

    private fun setupRecyclerView() {
        adapter = EmployeeAdapter(appType)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = ListItemAnimator()
        binding.recyclerView.addItemDecoration(
                DividerDecoration.Builder(this)
                        .colorResId(R.color.group_separator_color)
                        .sizeResId(R.dimen.separator_height)
                        .showLastDivider()
                        .build()
        )
        // Re-enters refreshList, which now finds the adapter and fills it.
        refreshList()
    }

    override fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The checkpoint ids decide which request assignTask sends and whether onLoadComplete must
     * wait for a task location.
     */
    private fun hasCheckpoints(): Boolean {
        return checkpointIds != null
    }

    private fun showSortingDialog() {
        SimpleDialog.Builder(this)
                .title(R.string.sorting_dialog_title)
                .items(R.array.sorting_employees)
                .itemsCallbackSingleChoice(preferenceStorage.employeesSort) { _, _, which, _ ->
                    preferenceStorage.employeesSort = which
                    // The stored index preselects the current choice the next time the dialog
                    // opens; picking an entry stores it and resorts the list at once.
                    refreshList()
                    true
                }.show()

    }

    /**
     * Sends the chosen tracker to the server as a route or task assignment. If assignedTrackerId
     * is -1 or matches no loaded tracker, the tracker id sent is null.
     */
    private fun assignTask() {

        val tracker = CollectionSearch.find(trackers) { it.id == assignedTrackerId }
        val request = object : ApiCallback<SuccessResponse>(this) {
            public override fun onSuccess(res: SuccessResponse) {
                Toast.makeText(
                        this@SelectEmployeeActivity,
                        R.string.task_reassigned,
                        Toast.LENGTH_SHORT
                ).show()
                setResult(888)
                finish()
            }

            public override fun handleError(error: ApiError): Boolean {
                return when (error.code) {
                    // Code 208 keeps the screen open and shows the failure message joined with the
                    // blocked-tracker message.
                    208 -> {
                        showSuppressableToast(
                                getString(R.string.task_reassign_failed) + ". " + getString(
                                        R.string.error_tracker_blocked
                                )
                        )
                        true
                    }
                    // Code 255 closes the screen with result 888, then shows a failure toast;
                    // every other code goes to the base handling.
                    255 -> {
                        setResult(888)
                        finish()
                        showToast(R.string.task_reassign_failed)
                        true
                    }
                    else -> super.handleError(error)
                }
            }
        }

        if (hasCheckpoints()) {
            api.send(
                    RouteAssignRequest(
                            taskId,
                            tracker?.id,
                            api.sessionKey
                    ),
                    request
            )
        } else {
            api.send(
                    TaskAssignRequest(
                            taskId,
                            tracker?.id,
                            api.sessionKey
                    ),
                    request
            )
        }

    }

    /**
     * Shown when leaving with an unsaved choice: OK sends the assignment, and Cancel leaves
     * without sending it.
     */
    private fun confirmSaveChanges() {
        SimpleDialog.Builder(this)
                .content(R.string.save_changes)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ ->
                    assignTask()
                }.onNegative { _, _ ->
                    onBackPressed()
                }
                .show()
    }

    /**
     * Passes on to the base class only once the employee list request has finished and, for
     * routes, the checkpoint location is known. Both responses call this, so whichever completes
     * the conditions last continues the load.
     */
    override fun onLoadComplete() {
        if (!dataLoaded)
            return
        if (hasCheckpoints() && taskLocation == null)
            return
        super.onLoadComplete()
    }

    /**
     * Once the list has been built, further state loads are skipped until navigateToLogin clears
     * listReady.
     */
    override fun loadTrackerStates() {
        if (!listReady)
            super.loadTrackerStates()
    }

    /**
     * Called from a row tap; invalidateOptionsMenu makes onCreateOptionsMenu run again, so the
     * save item appears.
     */
    fun selectTracker(trackerId: Int) {
        assignedTrackerId = trackerId
        isTouched = true
        invalidateOptionsMenu()
    }


    /**
     * When no tracker states are present, the list is built here directly rather than waiting for
     * onStatesLoaded.
     */
    override fun applyPreferences() {
        super.applyPreferences()
        if (appData.getSourceStates().isEmpty())
            refreshList()
    }

    /**
     * Distances are computed only when a task location is known. Without one, every tracker gets
     * Float.MAX_VALUE in the distance sort, so the order falls back to labels.
     */
    override fun onStatesLoaded() {
        super.onStatesLoaded()
        listReady = true
        if (taskLocation != null)
            collectDistances()
        refreshList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // -1 when no tracker is assigned yet, which selects the unassigned row.
        assignedTrackerId = intent.getIntExtra(ASSIGNED_TRACKER_ID_TAG, -1)
        taskId = intent.getIntExtra(TASK_ID_TAG, 0)
        checkpointIds = intent.getIntegerArrayListExtra(CHECKPOINTS_TAG)
        taskLocation = intent.getParcelableExtra<TrackerLocation>(TASK_LOCATION_TAG)

        // Only the touched flag is read here; assignedTrackerId comes back in
        // onRestoreInstanceState, which the platform calls after onCreate.
        savedInstanceState?.let {
            isTouched = it.getBoolean(IS_TOUCHED_TAG, false)
        }

        setupToolbar()
        binding.swipeRefresh.setOnRefreshListener(this)
        binding.swipeRefresh.setColorSchemeColors(ThemeUtils.getPrimaryColor(this), ThemeUtils.getAccentColor(this))
        // The comparators must exist before any refreshList call sorts with them.
        initSorting()
        // Result 888 is set up front, so leaving by back or home also reports it.
        setResult(888)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_employee_menu, menu)
        // The save item appears only after the user has picked a row.
        if (isTouched)
            menu.findItem(R.id.save_new_employee).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (isTouched)
                    confirmSaveChanges()
                else
                    onBackPressed()
                return true
            }
            R.id.save_new_employee -> {
                assignTask()
                return true
            }
            R.id.sorting -> {
                showSortingDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Restores the selection and the touched flag, so onBindItem marks the same row and the save
     * item stays visible after recreation.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        assignedTrackerId = savedInstanceState.getInt(ASSIGNED_TRACKER_ID_TAG)
        isTouched = savedInstanceState.getBoolean(IS_TOUCHED_TAG)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ASSIGNED_TRACKER_ID_TAG, assignedTrackerId)
        outState.putBoolean(IS_TOUCHED_TAG, isTouched)
        super.onSaveInstanceState(outState)
    }

    /**
     * Reloads the screen's data: it resets the load flags, shows the spinner, blocks clicks, and
     * starts the employee request and the optional checkpoint request before the base class
     * continues its own loading.
     */
    override fun navigateToLogin() {
        dataLoaded = false
        listReady = false
        binding.swipeRefresh.isRefreshing = true
        binding.recyclerView.isClickable = false

        api.send(EmployeeListRequest(api.sessionKey), object : ApiCallback<EmployeeListResponse>(this) {
            override fun onSuccess(res: EmployeeListResponse) {
                employees.clear()
                employees.addAll(res.list ?: emptyList())
                onLoadComplete()
            }

            // dataLoaded is set here rather than in onSuccess, and onLoadComplete checks it.
            override fun onRequestFinish() {
                dataLoaded = true
            }

        })

        if (hasCheckpoints()) {
            api.send(
                    CheckpointListRequest(checkpointIds, api.sessionKey),
                    object : ApiCallback<CheckpointListResponse>(this@SelectEmployeeActivity) {
                        public override fun onSuccess(res: CheckpointListResponse) {
                            // Only the first checkpoint's location becomes the task location used
                            // for distances.
                            val location = res.list!![0].location
                            taskLocation = TrackerLocation(location.lat, location.lng)
                            onLoadComplete()
                        }
                    })
        }

        super.navigateToLogin()
    }

    /**
     * Pull-to-refresh empties the shared data and the list, header row included, before
     * navigateToLogin loads everything again.
     */
    override fun onRefresh() {
        appData.clear()
        adapter!!.clearItems()
        adapter!!.notifyDataSetChanged()
        navigateToLogin()
    }

    /**
     * Shows the unassigned row at position 0, then one row per entry in trackers, and keeps track
     * of which row view shows the selection indicator.
     */
    private inner class EmployeeAdapter(private val appType: AppType) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The row view whose indicator is currently shown, so a tap can hide it before showing the
         * new one.
         */
        private var selectedView: View? = null
        /**
         * 1 once items have been set and 0 after clearItems, so an empty adapter shows no header
         * row.
         */
        private var headerCount: Int = 0

        /**
         * beginDelayedTransition animates the visibility change on the next lines as a 250 ms
         * slide toward the start edge.
         */
        private fun clearSelectionIndicator(view: View) {
            TransitionHelper.beginDelayedTransition(
                    view as ViewGroup,
                    SlideTransition(Gravity.START).setDuration(250L).setInterpolator(AccelerateInterpolator())
            )
            val indicator = view.findViewById<View>(R.id.selectIndicator)
            indicator?.visibility = View.GONE
        }

        private fun showSelectionIndicator(view: View) {
            selectedView = view
            TransitionHelper.beginDelayedTransition(
                    view as ViewGroup,
                    SlideTransition(Gravity.START).setDuration(250L).setInterpolator(RevealInterpolator())
            )
            val indicator = view.findViewById<View>(R.id.selectIndicator)
            indicator?.visibility = View.VISIBLE
        }

        /**
         * With an empty adapter and 3 items, oldCount is 0 and 4 rows, header included, are
         * reported as inserted. When rows are already shown, the list is replaced and fully
         * redrawn.
         */
        fun setItems(items: List<TrackerInfo>) {
            val oldCount = itemCount
            headerCount = 1
            if (oldCount == 0) {
                trackers.addAll(items)
                notifyItemRangeInserted(0, itemCount)
            } else {
                trackers.clear()
                trackers.addAll(items)
                notifyDataSetChanged()
            }
        }

        /**
         * Reports every previous row, header included, as removed.
         */
        fun clearItems() {
            val oldCount = itemCount
            headerCount = 0
            trackers.clear()
            notifyItemRangeRemoved(0, oldCount)
        }

        fun onBindItem(holder: ViewHolder, position: Int) {
            // The click listener reads this tag to find which row was tapped.
            holder.binding.root.tag = position
            // A recycled view may still show a previous row's indicator, so it is hidden first and
            // shown again only for the selected row.
            holder.binding.selectIndicator.visibility = View.GONE
            // Position 0 is the unassigned row, which is marked selected when assignedTrackerId is
            // -1.
            if (position == 0) {
                if (assignedTrackerId == -1) {
                    holder.binding.selectIndicator.visibility = View.VISIBLE
                    selectedView = holder.binding.root
                }
                holder.binding.labelText.visibility = View.GONE
                holder.binding.nameText.text = getString(R.string.unassigned)
                holder.binding.avatar
                        .setImageDrawable(
                                VectorDrawableCompat.create
                                    (
                                        resources,
                                        R.drawable.ic_account_off,
                                        theme
                                )
                        )
                return
            }
            // Positions after the header map one down into trackers.
            val info = trackers[position - 1]
            if (assignedTrackerId == info.id) {
                holder.binding.selectIndicator.visibility = View.VISIBLE
                selectedView = holder.binding.root
            }
            // The stored distance is divided by 1000 before formatting, so 2500 is passed as 2.5.
            if (distances.get(info.id) != null) {
                holder.binding.distanceText.visibility = View.VISIBLE
                holder.binding.distanceText.text = UnitFormatter.formatDistanceKm(
                        this@SelectEmployeeActivity,
                        distances.get(info.id)!! / 1000.0,
                        appData.userInfo.measurementSystem,
                        1
                )
            } else
                holder.binding.distanceText.visibility = View.GONE

            TrackerListAdapter.setStatusIcon(holder.binding.statusImage, appData.sourceStates[info.id], false)

            // FSM apps hide the label line, and the label then serves as the name when no employee
            // matches.
            if (appType === AppType.FSM) {
                holder.binding.labelText.visibility = View.GONE
            } else {
                holder.binding.labelText.text = info.label
                holder.binding.labelText.visibility = View.VISIBLE
            }

            // Employees with no trackerId never match.
            val employee = CollectionSearch.find(employees) {
                it.trackerId?.let { trackerId ->
                    return@find trackerId == info.id
                } ?: return@find false
            }

            // The default avatar is set first, so a recycled view never keeps another row's
            // picture when no icon or avatar file is loaded.
            holder.binding.avatar.setImageDrawable(
                    AvatarLoader.getDefaultAvatar(this@SelectEmployeeActivity)
            )

            if (employee == null) {
                holder.binding.nameText.text = if (appType === AppType.FSM) info.label
                else
                    getString(R.string.anonymous)

            } else {
                holder.binding.nameText.text = employee.getEmployeeFullName()
                val iconId = employee.iconId
                // An icon id takes precedence over an avatar file name.
                if (iconId != null) {
                    AvatarLoader.loadIcon(iconId, holder.binding.avatar, this@SelectEmployeeActivity)
                } else if (!TextUtils.isEmpty(employee.avatarFileName)) {
                    AvatarLoader.loadAvatar(employee.avatarFileName, holder.binding.avatar, this@SelectEmployeeActivity)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemBinding = SelectEmployeeItemBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)
            // Each created view gets one listener, and the row comes from the tag set in
            // onBindItem, so it stays correct after rebinding.
            itemBinding.root.setOnClickListener { view ->
                val position = view.tag as Int
                val trackerId = if (position == 0) -1 else trackers[position - 1].id
                val lastSelected = selectedView
                lastSelected?.let { clearSelectionIndicator(it) }
                selectedView = view
                showSelectionIndicator(selectedView!!)
                selectTracker(trackerId)
            }
            return ViewHolder(itemBinding)
        }

        override fun getItemCount(): Int {
            return trackers.size + headerCount
        }

        /**
         * onCreateViewHolder ignores this value, so the header and the tracker rows share one
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            onBindItem(holder as ViewHolder, position)
        }

        inner class ViewHolder(val binding: SelectEmployeeItemBinding) : RecyclerView.ViewHolder(binding.root)
    }

    /**
     * Keys for the intent extras and the saved instance state; ASSIGNED_TRACKER_ID_TAG serves
     * both.
     */
    companion object {

        private const val ASSIGNED_TRACKER_ID_TAG = "ASSIGNED_TRACKER_ID_TAG"
        private const val TASK_ID_TAG = "TASK_ID_TAG"
        private const val CHECKPOINTS_TAG = "CHECKPOINTS_TAG"
        private const val TASK_LOCATION_TAG = "TASK_LOCATION_TAG"
        private const val IS_TOUCHED_TAG = "IS_TOUCHED_TAG"
    }
}
