/*
 * Lets the user pick which tracker, or nobody, a task or checkpoint route is assigned to, and
 * sends that choice to the server. loadData requests the employee list and, for checkpoint tasks,
 * the checkpoint list, which supplies the reference location; tryLoad holds back the base loading
 * until those are in. onResumeData computes each tracker's distance from the task location, and
 * populateTrackerList sorts the trackers and hands them to the adapter. The adapter shows an
 * "unassigned" header row above the trackers, reads and fills the activity's trackers list, and
 * reports taps through onTrackerSelected. A tap sets isTouched, which shows the save menu item;
 * saving calls assignTracker, which sends either a route or a task assignment request.
 */
package com.elralix.android.client.app.task

import a.bl1
import a.h6
import a.pe0

import common.ActivitySelectEmployeeBinding
import common.AvatarLoader
import common.DistanceFormatter
import common.NoChangeItemAnimator
import common.ThemeColors
import common.TrackerStatusIcon
import common.ViewEmployeeItemBinding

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
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.afollestad.materialdialogs.MaterialDialog

import com.elralix.android.client.app.BaseActivity
import com.elralix.android.client.app.api.ApiCallback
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

import com.elralix.xgps.client.app.R

import org.apache.commons.collections4.comparators.ComparatorChain

import java.util.Collections

class SelectEmployeeActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Id of the chosen tracker; -1 stands for the "unassigned" header row and is also the default
     * when the intent carries no id.
     */
    private var assignedTrackerId = 0
    private var taskId = 0
    /**
     * A non-null list marks a checkpoint task: it selects the route request in assignTracker and
     * makes loadData fetch the checkpoints for a location.
     */
    private var checkpointIds: MutableList<Int>? = null
    /**
     * True once the user has picked a row; it reveals the save item, makes Up ask to save, and
     * survives recreation through the instance state.
     */
    private var isTouched = false
    /**
     * Reference point for distances, taken from the intent or from the first checkpoint returned
     * by the server.
     */
    private var taskLocation: TrackerLocation? = null
    /**
     * Gate read by tryLoad, reset in loadData and set when the employee request finishes.
     */
    private var employeesLoaded = false
    /**
     * Set in onResumeData and cleared in loadData; while set, onSkipLoad does not call the base
     * implementation.
     */
    private var isResumed = false

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySelectEmployeeBinding.inflate(layoutInflater) }

    /**
     * Matched against trackers by trackerId to show each tracker's employee name and avatar.
     */
    private val employees = ArrayList<Employee>()
    /**
     * Backing list of the adapter, which clears and refills it; row position p shows trackers[p -
     * 1] because row 0 is the header.
     */
    private val trackers = ArrayList<TrackerInfo>()
    /**
     * Distances keyed by tracker id; trackers with no entry show no distance text and sort last by
     * distance.
     */
    private val distances = SparseArray<Float>()
    private var adapter: TrackerListAdapter? = null
    /**
     * Both comparators are built in setupSorting, which onCreate calls before any list is
     * populated.
     */
    private var distanceComparator: ComparatorChain<TrackerInfo>? = null
    private var labelComparator: Comparator<TrackerInfo>? = null

    /**
     * Builds a distance-then-label chain. Example: A at 300, B and C with no distance, labels "c"
     * and "b": A comes first, then C before B, because both missing distances count as
     * Float.MAX_VALUE and the label comparator breaks that tie.
     */
    private fun setupSorting() {
        distanceComparator = ComparatorChain<TrackerInfo>()

        // Nearest first, trackers without a distance last
        distanceComparator!!.addComparator(Comparator {
            // A missing distance counts as Float.MAX_VALUE, so such trackers sort last.
            lhs: TrackerInfo, rhs: TrackerInfo ->
                val lDst = distances[lhs.id, Float.MAX_VALUE]!!
                val rDst = distances[rhs.id, Float.MAX_VALUE]!!
                // Distances are compared exactly, so only equal distances tie and fall through to
                // the label order.
                return@Comparator lDst.compareTo(rDst)
            })

        distanceComparator!!.addComparator(CaseInsensitiveLabelComparator)

        // Label mode uses the same comparator alone, so distances play no part in it.
        labelComparator = CaseInsensitiveLabelComparator

    }

    /**
     * Adds or overwrites a distance for each tracker that has a source state and is not just
     * registered; entries for other trackers are left as they are.
     */
    private fun updateDistances() {
        // With no tracker list loaded, there is nothing to measure.
        val trackers = appData.trackers ?: return

        for (tracker in trackers) {
            try {
                val state = appData.sourceStates[tracker.id] ?: continue
                // A just-registered tracker gets no distance here, so it is sorted by label among
                // the trackers without a distance.
                if (state.connectionStatus == ConnectionStatus.just_registered) continue
                // onResumeData calls this only when taskLocation is set; a null gps or location on
                // the state throws and is caught below.
                val distance = state.gps.location.distance(taskLocation!!)

                distances.put(tracker.id, distance)

            } catch (ignored: NullPointerException) {
                // trackers without a known position get no distance
            }
        }
    }

    /**
     * The first call only builds the adapter; setupRecyclerView calls back into this method, and
     * that second pass does the sorting and filling.
     */
    private fun populateTrackerList() {
        if (adapter == null) {
            setupRecyclerView()
            return
        }

        // Ends the refresh started in loadData and lets taps through again.
        binding.swipeToRefresh.isRefreshing = false
        binding.employeeRecyclerView.isClickable = true

        // A missing tracker list becomes an empty one, so only the header row appears.
        val items = appData.trackers ?: ArrayList()

        // Sorting mode 0 sorts by label, any other mode by distance
        val comparator = if (prefs.sortingMode == 0) labelComparator else distanceComparator
        // Sorts the list obtained from appData.trackers in place before the adapter copies it.
        Collections.sort(items, comparator)

        adapter!!.setItems(items)
        // After every re-sort the list returns to the top, where the header row is.
        binding.employeeRecyclerView.scrollToPosition(0)
    }

    class ItemViewHolder(itemBinding: ViewEmployeeItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        val itemBinding = itemBinding

    }

    /**
     * Row 0 is the "unassigned" header and every later row is a tracker; the adapter also keeps
     * the selected row so its indicator can be hidden when another row is tapped.
     */
    private inner class TrackerListAdapter(private val appType: AppType)
        : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * 0 after clearItems and 1 once items are set, so an empty list shows no header. Example:
         * 3 trackers give an itemCount of 4.
         */
        private var headerCount = 0
        private var selectedView: View? = null

        /**
         * The first fill reports a range insert so rows animate in; later fills replace
         * everything. Example: starting empty with 3 trackers gives notifyItemRangeInserted(0, 4).
         */
        fun setItems(items: List<TrackerInfo>) {
            if (itemCount == 0) {
                headerCount = 1
                trackers.addAll(items)
                notifyItemRangeInserted(0, itemCount)
            } else {
                headerCount = 1
                trackers.clear()
                trackers.addAll(items)
                notifyDataSetChanged()
            }
        }

        /**
         * The size is read before clearing so that the removed range covers the header and every
         * tracker row.
         */
        fun clearItems() {
            val size = itemCount
            headerCount = 0
            trackers.clear()
            notifyItemRangeRemoved(0, size)
        }

        /**
         * The position is stored in the view tag because the click listener set in
         * onCreateViewHolder reads it to find the tapped row.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val view = holder.itemBinding.root
            view.tag = position

            // Recycled views may still show the indicator of an earlier row, so it is hidden first
            // and shown again only for the selected row.
            holder.itemBinding.selectIndicator.visibility = View.GONE

            if (position == 0) {
                // The header is marked as selected when no tracker is assigned.
                if (assignedTrackerId == -1) {
                    holder.itemBinding.selectIndicator.visibility = View.VISIBLE
                    selectedView = holder.itemBinding.root
                }

                holder.itemBinding.trackerName.visibility = View.GONE
                holder.itemBinding.employeeName.text = getString(R.string.unassigned)
                val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_account_off, theme)
                holder.itemBinding.avatar.setImageDrawable(drawable)

                return
            }

            // Shifted by one to skip the header row.
            val tracker = trackers[position - 1]

            if (assignedTrackerId == tracker.id) {
                holder.itemBinding.selectIndicator.visibility = View.VISIBLE
                selectedView = holder.itemBinding.root
            }

            //The distance
            if (distances[tracker.id] != null) {

                holder.itemBinding.distanceText.visibility = View.VISIBLE

                // The stored distance is divided by 1000 before it is formatted in the user's
                // measurement system.
                val distancElabel = DistanceFormatter.format(
                    this@SelectEmployeeActivity,
                    distances[tracker.id] / 1000,
                    appData.settings.measurementSystem, 1
                )

                holder.itemBinding.distanceText.text = distancElabel
            } else {
                holder.itemBinding.distanceText.visibility = View.GONE
            }

            //State
            TrackerStatusIcon.bind(
                holder.itemBinding.statusImage,
                appData.sourceStates[tracker.id],
                false
            )

            // FSM hides the separate tracker line, and its label is used below as the name when no
            // employee is linked.
            if (appType != AppType.FSM) {
                holder.itemBinding.trackerName.text = tracker.label
                holder.itemBinding.trackerName.visibility = View.VISIBLE
            } else {
                holder.itemBinding.trackerName.visibility = View.GONE
            }

            val employee = bl1.f(employees) { it.trackerId == tracker.id }
            // The placeholder is set first so that a recycled view does not keep the previous
            // row's avatar when nothing new is loaded.
            holder.itemBinding.avatar.setImageDrawable(AvatarLoader.placeholder(this@SelectEmployeeActivity))

            // Without a linked employee, FSM shows the tracker label and other app types show the
            // "anonymous" text.
            if (employee == null) {
                holder.itemBinding.employeeName.text =
                    if (appType == AppType.FSM) tracker.label else getString(R.string.anonymous)
                return
            }

            holder.itemBinding.employeeName.text = employee.getEmployeeFullName()

            // An icon id takes precedence over an avatar file; with neither, the placeholder
            // stays.
            if (employee.iconId != null) {
                AvatarLoader.loadIcon(
                    employee.iconId,
                    holder.itemBinding.avatar,
                    this@SelectEmployeeActivity
                )
            } else if (!TextUtils.isEmpty(employee.avatarFileName)) {
                AvatarLoader.loadAvatar(
                    employee.avatarFileName,
                        holder.itemBinding.avatar,
                    this@SelectEmployeeActivity
                )
            }
        }

        /**
         * Both view types inflate the same layout; the header differs only in what
         * onBindViewHolder writes into it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ViewEmployeeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            binding.root.setOnClickListener { view: View ->
                val position = view.tag as Int
                // Position 0 maps to -1, the same value onBindViewHolder treats as "unassigned".
                val selectedTrackerId = if (position == 0) -1 else trackers[position - 1].id

                // The previous row's indicator slides out before the tapped row's indicator slides
                // in, so only one row stays marked.
                selectedView?.let { hideSelectIndicator(it) }
                selectedView = view
                showSelectIndicator(view)

                onTrackerSelected(selectedTrackerId)
            }

            return ItemViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return trackers.size + headerCount
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> HEADER_TYPE
                else -> ITEM_TYPE
            }
        }

        /**
         * The transition must begin before the visibility change so that the change is animated,
         * here as a 250 ms slide from the start edge.
         */
        private fun showSelectIndicator(view: View) {
            selectedView = view
            val sceneRoot: ViewGroup = view as ViewGroup
            val slide: Transition = Slide(Gravity.START)
            slide.duration = 250
            slide.interpolator = h6()

            TransitionManager.beginDelayedTransition(sceneRoot, slide)

            view.findViewById<View>(R.id.selectIndicator)?.visibility = View.VISIBLE
        }

        /**
         * Same slide as showSelectIndicator, but with an accelerating interpolator for the exit.
         */
        private fun hideSelectIndicator(view: View) {
            val sceneRoot: ViewGroup = view as ViewGroup
            val slide: Transition = Slide(Gravity.START)
            slide.duration = 250
            slide.interpolator = AccelerateInterpolator()

            TransitionManager.beginDelayedTransition(sceneRoot, slide)
            view.findViewById<View>(R.id.selectIndicator)?.visibility = View.GONE
        }

    }

    /**
     * Creates the adapter for the app type stored in prefs; NoChangeItemAnimator is set on the
     * list. The final populateTrackerList call now finds the adapter and fills it.
     */
    private fun setupRecyclerView() {
        adapter = TrackerListAdapter(prefs.appTypePreference.get())

        binding.employeeRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.employeeRecyclerView.adapter = adapter
        binding.employeeRecyclerView.itemAnimator = NoChangeItemAnimator()

        val divider = pe0.a(this)
            .l(R.color.group_separator_color)
            .q(R.dimen.separator_height)
            .n()
            .s()

        binding.employeeRecyclerView.addItemDecoration(divider)
        populateTrackerList()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * True whenever the intent supplied a checkpoint id list, even an empty one.
     */
    private fun isCheckpointTask(): Boolean {
        return checkpointIds != null
    }

    /**
     * The current sorting mode is preselected; picking a mode stores it and re-sorts at once, and
     * returning true accepts the choice.
     */
    private fun showSortDialog() {
        MaterialDialog
            .Builder(this)
            .title(R.string.sorting_dialog_title)
            .items(R.array.sorting_employees)
            .itemsCallbackSingleChoice(prefs.sortingMode) { _, _, which, _ ->
                prefs.sortingMode = which
                populateTrackerList()
                return@itemsCallbackSingleChoice true
            }.show()
    }

    private fun assignTracker() {
        // If no tracker in the list has the chosen id, the request carries a null tracker id.
        val assignedTracker = bl1.f(trackers) { x: TrackerInfo -> x.id == assignedTrackerId }

        val apiCallback = object : ApiCallback<SuccessResponse>(this) {
            override fun onSuccess(res: SuccessResponse) {
                Toast.makeText(this@SelectEmployeeActivity, R.string.task_reassigned, Toast.LENGTH_SHORT).show()
                setResult(RESULT_CODE)
                finish()
            }

            // Code 255 closes the screen with a failure toast; code 208 keeps the screen open and
            // adds the blocked-tracker text; any other code goes to the base handler.
            override fun handleError(error: ApiError): Boolean {
                return when (error.code) {
                    255 as Int? -> {
                        setResult(RESULT_CODE)
                        finish()
                        showToast(R.string.task_reassign_failed)
                        true
                    }

                    208 as Int? -> {
                        showSuppressableToast(
                            (getString(R.string.task_reassign_failed)) + ". " +
                            (getString(R.string.error_tracker_blocked))
                        )
                        true
                    }

                    else -> super.handleError(error)
                }
            }
        }

        // Checkpoint tasks are assigned as routes, all other tasks as single tasks.
        when (isCheckpointTask()) {
            true -> api.send(RouteAssignRequest(taskId, assignedTracker?.id, api.sessionKey), apiCallback)
            else -> api.send(TaskAssignRequest(taskId, assignedTracker?.id, api.sessionKey), apiCallback)
        }
    }

    /**
     * Shown on Up after a change: yes sends the assignment, and the screen closes only if it
     * succeeds; no leaves without saving.
     */
    private fun confirmDiscard() {

        MaterialDialog
            .Builder(this)
            .content(R.string.save_changes)
            .positiveText(android.R.string.yes)
            .negativeText(android.R.string.no)
            .onPositive { _, _ -> assignTracker() }
            .onNegative { _, _ -> onBackPressed() }
            .show()
    }

    /**
     * The list is rebuilt here only when appData.items is empty.
     */
    override fun onDataRefresh() {
        super.onDataRefresh()

        if (appData.items.isEmpty()) populateTrackerList()
    }

    /**
     * Distances are recomputed only when a task location is known; otherwise the list is sorted
     * without them.
     */
    override fun onResumeData() {
        super.onResumeData()

        isResumed = true

        if (taskLocation != null) updateDistances()

        populateTrackerList()
    }

    /**
     * Invalidating the menu re-runs onCreateOptionsMenu, which now shows the save item because
     * isTouched is set.
     */
    fun onTrackerSelected(trackerId: Int) {
        assignedTrackerId = trackerId
        isTouched = true
        invalidateOptionsMenu()
    }

    /**
     * Shows the spinner and blocks taps until populateTrackerList runs, then sends the employee
     * request and, for checkpoint tasks, the checkpoint request; each success calls tryLoad.
     */
    override fun loadData() {
        employeesLoaded = false
        isResumed = false

        binding.swipeToRefresh.isRefreshing = true
        binding.employeeRecyclerView.isClickable = false

        api.send(
            EmployeeListRequest(api.sessionKey),
            object : ApiCallback<EmployeeListResponse>(this) {
                override fun onSuccess(res: EmployeeListResponse) {
                    employees.clear()
                    // A null list from the server is treated as no employees.
                    employees.addAll(res.list ?: emptyList())
                    tryLoad()
                }

                override fun onRequestFinish() {
                    employeesLoaded = true
                }
            })

        if (isCheckpointTask()) {
            api.send(
                CheckpointListRequest(checkpointIds, api.sessionKey),
                object : ApiCallback<CheckpointListResponse>(this) {
                    override fun onSuccess(res: CheckpointListResponse) {
                        // The first checkpoint sets the task location; a null or empty list throws
                        // here.
                        val firstEntry = res.list!![0]

                        taskLocation = TrackerLocation(firstEntry.location.lat, firstEntry.location.lng)
                        tryLoad()
                    }
                })
        }

        super.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // A missing tracker id defaults to -1, so the header row starts as selected.
        assignedTrackerId = intent.getIntExtra(ASSIGNED_TRACKER_ID_TAG, -1)
        taskId = intent.getIntExtra(TASK_ID_TAG, 0)
        checkpointIds = intent.getIntegerArrayListExtra(CHECKPOINTS_TAG)
        taskLocation = intent.getParcelableExtra(TASK_LOCATION_TAG)

        savedInstanceState?.let {
            isTouched = it.getBoolean(IS_TOUCHED_TAG, false)
        }

        setupToolbar()

        binding.swipeToRefresh.setOnRefreshListener(this)
        binding.swipeToRefresh.setColorSchemeColors(
            ThemeColors.primary(this),
            ThemeColors.accent(this)
        )

        // Must run before any populateTrackerList call, which reads the comparators.
        setupSorting()

        // The result code is set up front, so the caller receives RESULT_CODE even when the user
        // simply goes back.
        setResult(RESULT_CODE)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_employee_menu, menu)

        // The save item is made visible once the user has picked a row.
        if(isTouched) {
            menu.findItem(R.id.save_new_employee).isVisible = true
        }

        return true
    }

    /**
     * Handled items all return true through the final let; unknown items return the base result
     * directly.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> when (isTouched) {
                true -> confirmDiscard()
                false -> onBackPressed()
            }

            R.id.save_new_employee -> assignTracker()
            R.id.sorting -> showSortDialog()
            else -> return super.onOptionsItemSelected(item)
        }.let { true }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The selection is restored before super so that rows bound afterwards show the right
        // indicator.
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
     * Base loading is held back until the employee request has finished and, for checkpoint tasks,
     * a location is known.
     */
    override fun tryLoad() {
        if (!employeesLoaded) return
        if (isCheckpointTask() && taskLocation == null) return

        super.tryLoad()
    }

    /**
     * After onResumeData has run, skipped loads no longer reach the base class; loadData clears
     * this again.
     */
    override fun onSkipLoad() {
        if (!isResumed) super.onSkipLoad()
    }

    /**
     * Drops the cached data and every row, header included, then loads everything again; adapter
     * must already exist here.
     */
    override fun onRefresh() {
        appData.clear()
        adapter!!.clearItems()
        adapter!!.notifyDataSetChanged()
        loadData()
    }

    companion object {
        const val HEADER_TYPE = 0
        const val ITEM_TYPE = 1
        /**
         * Result code set for the caller both up front and after an assignment attempt ends the
         * screen.
         */
        const val RESULT_CODE = 888
        /**
         * Keys shared by the intent extras and the saved instance state.
         */
        const val ASSIGNED_TRACKER_ID_TAG = "ASSIGNED_TRACKER_ID_TAG"
        const val TASK_ID_TAG = "TASK_ID_TAG"
        const val CHECKPOINTS_TAG = "CHECKPOINTS_TAG"
        const val TASK_LOCATION_TAG = "TASK_LOCATION_TAG"
        const val IS_TOUCHED_TAG = "IS_TOUCHED_TAG"
    }
}
