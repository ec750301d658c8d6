/*
 * Shows the user's tasks and routes in an expandable list that can be narrowed by period, filter
 * type and text search, and opens the detail, employee-selection and creation screens. Four loaded
 * flags gate what is shown. loadTasks sends separate task and route requests, and
 * loadReferenceData sends employee and tag requests. Each callback sets its flag and calls
 * refreshList, which rebuilds only when all four are true. refreshList copies the matching entries
 * from tasks into filteredTasks, which the adapter holds, sorts them by tracker, start date and
 * label, and reapplies the adapter's filter. A generation counter lets replies from an older task
 * load be dropped once a newer load has started.
 */
package com.elralix.android.client.app.ui.task

import androidx.core.view.MenuItemCompat
import com.afollestad.materialdialogs.MaterialDialog
import app.core.ApiCallback
import app.core.ComparatorChain
import app.core.TaskExpandableAdapter
import app.core.ViewIds2
import app.core.setOnSingleClickListener
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.xgps.client.app.R

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.employee.EmployeeListRequest
import com.elralix.android.client.app.api.employee.EmployeeListResponse
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tag.TagListRequest
import com.elralix.android.client.app.api.tag.TagListResponse
import com.elralix.android.client.app.api.task.RouteDeleteRequest
import com.elralix.android.client.app.api.task.RouteListRequest
import com.elralix.android.client.app.api.task.RouteListResponse
import com.elralix.android.client.app.api.task.TaskDeleteRequest
import com.elralix.android.client.app.api.task.TaskListRequest
import com.elralix.android.client.app.api.task.TaskListResponse
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskFilterType
import com.elralix.android.client.app.entity.task.TaskPeriod
import com.elralix.android.client.app.entity.task.TaskPeriodAdapter
import com.elralix.android.client.app.entity.task.TaskType
import com.elralix.android.client.app.entity.tracker.TrackerLocation

import java.util.Collections

/**
 * The activity is its own swipe-refresh listener, so onRefresh reloads both the reference data and
 * the tasks.
 */
class TaskListActivity : BaseTrackerListActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Each of these four flags is cleared when its request is sent and set in that request's
     * callback, and refreshList does nothing until all four are true.
     */
    private var tasksLoaded: Boolean = false
    private var routesLoaded: Boolean = false
    private var employeesLoaded: Boolean = false
    private var tagsLoaded: Boolean = false
    /**
     * This counter is incremented on every loadTasks call, and each callback keeps the value from
     * when its request was sent. For example, load 1 is sent, the period changes and load 2 is
     * sent; a late reply to load 1 sees 1 != 2 and returns without touching tasks.
     */
    private var loadGeneration: Int = 0

    /**
     * The adapter is built in onCreate around filteredTasks, employees and tags, so in-place
     * changes to those collections are what it displays.
     */
    private lateinit var adapter: TaskExpandableAdapter
    private var periodAdapter: TaskPeriodAdapter? = null
    /**
     * Built in onCreate and used by refreshList to sort filteredTasks.
     */
    private var sortComparator: ComparatorChain? = null
    private var searchMenuItem: MenuItem? = null
    /**
     * Holds the search text from the FILTER_STRING extra until the first complete refreshList
     * pushes it into the search view, then it is cleared so it is applied only once.
     */
    private var pendingSearchQuery: String? = null
    private var rotateClockwise: Animation? = null
    private var rotateCounterClockwise: Animation? = null
    /**
     * Tells whether the secondary add buttons are shown; toggleFabMenu reads it to pick a branch
     * and flips it at the end.
     */
    private var fabMenuExpanded: Boolean = false
    /**
     * Holds the unfiltered tasks and routes of the current load; it is cleared at the start of
     * loadTasks and filled by both callbacks.
     */
    private val tasks: MutableList<TaskEntry> = ArrayList()
    /**
     * The filtered, sorted subset of tasks that the adapter shows, rebuilt in place by
     * refreshList.
     */
    private val filteredTasks: MutableList<TaskEntry> = ArrayList()
    private val employees: MutableList<Employee> = ArrayList()
    /**
     * Tags keyed by their id, filled from the tag list response.
     */
    private val tags = SparseArray<TagEntity>()
    private var filterType: TaskFilterType = TaskFilterType.all
    private var taskPeriod: TaskPeriod = TaskPeriod.TODAY

    /**
     * Both listeners are built at construction and read tasks only when a click happens.
     */
    private val itemClickListener: View.OnClickListener = createItemClickListener()
    private val deleteClickListener: View.OnClickListener = createDeleteClickListener()

    private fun createItemClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                // Rows carry the task id in their view tag, and the entry is looked up in the full
                // tasks list rather than in filteredTasks.
                val taskId = v.tag as Int
                val task = tasks.firstOrNull { it.id == taskId }
                if (task == null) {
                    Toast.makeText(this@TaskListActivity, R.string.error_unexpected_error, Toast.LENGTH_LONG).show()
                    return
                }

                val trackerId = task.trackerId
                val intent = Intent(this@TaskListActivity, SelectEmployeeActivity::class.java)
                // Only route entries pass checkpoint ids, as an integer ArrayList extra.
                if (task is RouteStartEndTaskEntry) {
                    val checkpoints = task.checkpoint_ids
                    intent.putIntegerArrayListExtra(
                        "CHECKPOINTS_TAG",
                        checkpoints as ArrayList<Int?>
                    )
                }
                // task.id is asserted non-null here, while the tracker id and location extras are
                // added only when present.
                intent.putExtra("TASK_ID_TAG", task.id!!)
                if (trackerId != null) {
                    intent.putExtra("ASSIGNED_TRACKER_ID_TAG", trackerId)
                }

                task.location?.let { taskLocation ->
                    val location = TrackerLocation(taskLocation.lat, taskLocation.lng)
                    intent.putExtra("TASK_LOCATION_TAG", location)
                }

                // The result arrives in onActivityResult, which reloads tasks when the result code
                // is 888.
                this@TaskListActivity.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    private fun createDeleteClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                val taskId = v.tag as Int
                // If the id is no longer in tasks, task is null and both choices below take the
                // non-route branch.
                val task = tasks.firstOrNull { it.id == taskId }

                // Routes and plain tasks are deleted through different request types that carry
                // the same id, session and app type.
                val request = if (TaskType.route == task?.type) {
                    RouteDeleteRequest(taskId, api.sessionId(), appType)
                } else {
                    TaskDeleteRequest(taskId, api.sessionId(), appType)
                }

                val title = if (TaskType.route == task?.type) R.string.deleteRoute else R.string.deleteTask

                MaterialDialog.Builder(this@TaskListActivity)
                    .content(title)
                    .positiveText(R.string.delete_tracker_positive_button)
                    .negativeText(android.R.string.cancel)
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        // The request is sent only after the user confirms, and DeleteCallback
                        // reloads the tasks when it succeeds.
                        api.execute(request, DeleteCallback(this@TaskListActivity))
                    }
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    /**
     * A null tracker id counts as 0. For ids 5 and 3 the result is 2, which puts 3 first.
     */
    private fun compareByTracker(a: TaskEntry, b: TaskEntry): Int =
        (a.trackerId ?: 0) - (b.trackerId ?: 0)

    private fun compareByStartDate(a: TaskEntry, b: TaskEntry): Int =
        a.from.compareTo(b.from)

    private fun compareByLabel(a: TaskEntry, b: TaskEntry): Int =
        a.label.compareTo(b.label)

    /**
     * Expands every adapter group, and returns early if the list view has no adapter yet. It is
     * called again after each filter pass because the set of groups can change.
     */
    private fun expandAllGroups() {
        if (findViewById<ExpandableListView>(ViewIds2.taskList).adapter == null) return
        val groupsCount = adapter.groupCount
        for (i in 0 until groupsCount) {
            findViewById<ExpandableListView>(ViewIds2.taskList).expandGroup(i)
        }
    }

    // Rebuilds the visible list only once tasks, routes, employees and tags have all been loaded
    private fun refreshList(withRefreshLayout: Boolean) {
        if (tasksLoaded && routesLoaded && employeesLoaded && tagsLoaded) {
            filteredTasks.clear()
            // With the all filter, every entry is copied without checks; any other filter keeps
            // only the entries that its allows accepts.
            if (filterType == TaskFilterType.all) {
                filteredTasks.addAll(tasks)
            } else {
                for (task in tasks) {
                    if (filterType.allows(task)) {
                        filteredTasks.add(task)
                    }
                }
            }

            // Only loads started by a swipe refresh stop the refresh spinner here.
            if (withRefreshLayout) {
                findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setRefreshing(false)
            }

            // Sorts with the chain from createComparator: entries with the same tracker are
            // ordered by start date, and entries that also share a start date are ordered by
            // label.
            Collections.sort(filteredTasks, sortComparator)
            findViewById<ExpandableListView>(ViewIds2.taskList).setEmptyView(findViewById<TextView>(ViewIds2.emptyView))

            // The pending query goes in through the search view so that its query listener runs.
            // searchMenuItem is asserted non-null, so the options menu must already exist when a
            // query is pending.
            val isEmptyQuery = TextUtils.isEmpty(pendingSearchQuery)
            if (!isEmptyQuery) {
                val searchView = searchMenuItem!!.actionView as SearchView
                searchView.setQuery(pendingSearchQuery, true)
                searchView.setIconified(false)
                pendingSearchQuery = null
            }

            // applyFilter reruns the adapter's filtering over filteredTasks and expands the groups
            // when it finishes; the call below expands the groups that are present right now.
            adapter.applyFilter {
                expandAllGroups()
            }

            expandAllGroups()
            // Clears focus from the search view and hides the progress indicator once the list has
            // been rebuilt.
            searchMenuItem?.actionView?.clearFocus()
            hideProgress()
        }
    }

    // --- Main setup ---

    private fun createComparator(): ComparatorChain {
        // The order in which comparators are added sets their priority: tracker first, then start
        // date, then label.
        val comparator = ComparatorChain()
        comparator.addComparator(Comparator<TaskEntry> { a, b -> compareByTracker(a, b) })
        comparator.addComparator(Comparator<TaskEntry> { a, b -> compareByStartDate(a, b) })
        comparator.addComparator(Comparator<TaskEntry> { a, b -> compareByLabel(a, b) })
        return comparator
    }

    private fun setupFab() {
        // The add buttons are wired only for the FSM app type when the user can update tasks;
        // otherwise they keep their layout visibility.
        if (appType == AppType.FSM && canUpdateTasks()) {
            rotateClockwise = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_clockwise)
            rotateCounterClockwise = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_counterclockwise)

            findViewById<FloatingActionButton>(ViewIds2.fabAdd).setVisibility(View.VISIBLE)
            findViewById<FloatingActionButton>(ViewIds2.fabAdd).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleFabMenu()
                }
            })
            findViewById<FloatingActionButton>(ViewIds2.fabAddTask).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clicking the main button first collapses the menu through toggleFabMenu. The
                    // editor is then opened with TASK_ID_PARAM 0 instead of an existing task's id.
                    findViewById<FloatingActionButton>(ViewIds2.fabAdd).performClick()
                    val intent = Intent(this@TaskListActivity, TaskDetailsActivity::class.java)
                    intent.putExtra("TASK_ID_PARAM", 0)
                    startActivityForResult(intent, REQUEST_CODE)
                }
            })
            findViewById<FloatingActionButton>(ViewIds2.fabAddRoute).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<FloatingActionButton>(ViewIds2.fabAdd).performClick()
                    val intent = Intent(this@TaskListActivity, RouteDetailsActivity::class.java)
                    intent.putExtra("TASK_ID_PARAM", 0)
                    startActivityForResult(intent, REQUEST_CODE)
                }
            })
        }
    }

    private fun setupChildClickListener() {
        findViewById<ExpandableListView>(ViewIds2.taskList).setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                // The entry is read from the adapter's current groups, so the positions follow the
                // filtered and sorted view.
                val task = adapter.getChild(groupPosition, childPosition)
                if (task == null) {
                    Toast.makeText(this@TaskListActivity, R.string.error_unexpected_error, Toast.LENGTH_LONG).show()
                    return false
                }
                // Route entries open the route editor, and every other entry opens the task
                // editor.
                val intentClass = if (task is RouteStartEndTaskEntry) {
                    RouteDetailsActivity::class.java
                } else {
                    TaskDetailsActivity::class.java
                }
                val intent = Intent(this@TaskListActivity, intentClass)
                intent.putExtra("TASK_ID_PARAM", task.id!!.toInt())
                startActivityForResult(intent, REQUEST_CODE)
                return true
            }
        })
    }

    private fun setupPeriodSpinner() {
        // The spinner selects the position of the current taskPeriod, which may have been restored
        // from saved state.
        periodAdapter = TaskPeriodAdapter(this)

        findViewById<Spinner>(ViewIds2.periodSpinner)?.adapter = periodAdapter
        // Setting the selection can fire onItemSelected, which calls onPeriodSelected and so
        // loadTasks.
        findViewById<Spinner>(ViewIds2.periodSpinner)?.setSelection(periodAdapter!!.getPosition(taskPeriod))
    }

    private fun loadReferenceData(refresh: Boolean) {
        // Both flags are reset so that refreshList waits for fresh replies. The error handlers
        // below also set their flag, so a failed lookup still lets the list be shown.
        employeesLoaded = false
        tagsLoaded = false
        api.execute(EmployeeListRequest(api.sessionId()), object : ApiCallback<Any>(this) {
            private fun handleResponse(res: EmployeeListResponse) {
                employees.clear()
                // A null list from the server is treated as empty.
                employees.addAll(res.list ?: emptyList())
                employeesLoaded = true
                refreshList(refresh)
            }

            override fun handleError(error: ApiError): Boolean {
                employeesLoaded = true
                refreshList(refresh)
                // The list is refreshed before the base handler's result is returned.
                return super.handleError(error)
            }

            override fun onSuccess(o: Any) {
                handleResponse(o as EmployeeListResponse)
            }
        })
        api.execute(TagListRequest(api.sessionId()), object : ApiCallback<Any>(this) {
            private fun handleResponse(res: TagListResponse) {
                // Tags are stored by their id, which is asserted non-null; a null or empty list
                // leaves the map empty.
                tags.clear()
                val list = res.list
                if (list != null && list.isNotEmpty()) {
                    for (tagEntity in list) {
                        tags.put(tagEntity.id!!, tagEntity)
                    }
                }
                tagsLoaded = true
                refreshList(refresh)
            }

            override fun handleError(error: ApiError): Boolean {
                tagsLoaded = true
                refreshList(refresh)
                return super.handleError(error)
            }

            override fun onSuccess(o: Any) {
                handleResponse(o as TagListResponse)
            }
        })
    }

    /**
     * Shows or hides the two secondary add buttons and fades the overlay over 150 ms.
     * fabMenuExpanded picks the branch and the rotation and is flipped only after both.
     */
    private fun toggleFabMenu() {
        if (fabMenuExpanded) {
            findViewById<FloatingActionButton>(ViewIds2.fabAddRoute).hide()
            findViewById<FloatingActionButton>(ViewIds2.fabAddTask).hide()

            // The overlay is disabled before it fades out, so it stops taking clicks at once, and
            // it is set to GONE only when the fade ends.
            findViewById<View>(ViewIds2.fabOverlay).setEnabled(false)
            val animator = ObjectAnimator.ofFloat(findViewById<View>(ViewIds2.fabOverlay), "alpha", 0f)
            animator.setDuration(150)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<View>(ViewIds2.fabOverlay).setVisibility(View.GONE)
                }
            })
            animator.start()
        } else {
            findViewById<FloatingActionButton>(ViewIds2.fabAddRoute).show()
            findViewById<FloatingActionButton>(ViewIds2.fabAddTask).show()

            // The overlay is enabled and made visible first, then faded from its current alpha to
            // 1.
            findViewById<View>(ViewIds2.fabOverlay).setEnabled(true)
            findViewById<View>(ViewIds2.fabOverlay).setVisibility(View.VISIBLE)
            val animator = ObjectAnimator.ofFloat(findViewById<View>(ViewIds2.fabOverlay), "alpha", 1f)
            animator.setDuration(150)
            animator.start()
        }

        // The rotation is chosen from the state before the flip, so collapsing rotates
        // counter-clockwise.
        findViewById<FloatingActionButton>(ViewIds2.fabAdd).startAnimation(
            if (fabMenuExpanded) rotateCounterClockwise else rotateClockwise
        )

        fabMenuExpanded = !fabMenuExpanded
    }

    private fun showFilterMenu(v: View) {
        val popupMenu = PopupMenu(this, v)
        popupMenu.getMenuInflater().inflate(R.menu.task_filter_menu, popupMenu.menu)

        // Marks the item of the current filter as checked before the menu opens.
        val menuItem = popupMenu.menu.findItem(filterType.menuId)
        menuItem?.isChecked = true

        popupMenu.setOnMenuItemClickListener { item ->
            applyFilterItem(item)
            true
        }
        popupMenu.show()
    }

    private fun applyFilterItem(item: MenuItem) {
        // An unknown menu id maps to null, and the filter then stays unchanged.
        val taskFilter = TaskFilterType.menuIdToFilterType(item.itemId)
        if (taskFilter != null) {
            filterType = taskFilter
            item.isChecked = true
            refreshList(false)
        }
    }

    private fun filterBySearch(pSearchQuery: String) {
        // Text search goes through the adapter's Filter, and the groups are expanded once
        // filtering finishes.
        adapter.getFilter().filter(pSearchQuery) { expandAllGroups() }
    }

    /**
     * These getters return the live collections held by the activity.
     */
    fun getEmployees(): List<Employee> {
        return employees
    }

    fun getTags(): SparseArray<TagEntity> {
        return tags
    }

    fun getTasks(): List<TaskEntry> {
        return tasks
    }

    /**
     * Sets up the add buttons on every call and the period spinner only once. It reloads reference
     * data unless both the employee and tag lists are already loaded, and otherwise just rebuilds
     * the list.
     */
    override fun applyPreferences() {
        setupFab()
        if (periodAdapter == null) {
            setupPeriodSpinner()
        }

        if (employeesLoaded && tagsLoaded) {
            refreshList(false)
        } else {
            loadReferenceData(false)
        }
    }

    fun onPeriodSelected(position: Int) {
        // Maps the spinner position to a period and reloads tasks for that period's interval.
        taskPeriod = periodAdapter!!.getPeriod(position)
        loadTasks(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_task_list)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The listener is set here, so selections made later by setupPeriodSpinner or by the user
        // reach onPeriodSelected.
        findViewById<Spinner>(ViewIds2.periodSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onPeriodSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        findViewById<ImageButton>(ViewIds2.filterButton).setOnSingleClickListener {
            showFilterMenu(it)
        }

        findViewById<ExpandableListView>(ViewIds2.taskList).setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)

        if (savedInstanceState != null && savedInstanceState.containsKey("TASK_PERIOD")) {
            // The period is restored from the ordinal written in onSaveInstanceState.
            taskPeriod = TaskPeriod.values()[savedInstanceState.getInt("TASK_PERIOD")]
        }

        sortComparator = createComparator()

        findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setColorSchemeResources(R.color.accent_color, R.color.primary_color)

        // The adapter receives filteredTasks rather than tasks, so it shows only what refreshList
        // has filtered and sorted.
        adapter = TaskExpandableAdapter(
            getLayoutInflater(),
            filteredTasks,
            employees,
            tags,
            appData,
            appType,
            this,
            itemClickListener,
            deleteClickListener
        )
        findViewById<ExpandableListView>(ViewIds2.taskList).setAdapter(adapter)

        setupChildClickListener()

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("FILTER_STRING"))) {
            // The query is only stored here, because the search view does not exist until
            // onCreateOptionsMenu runs.
            pendingSearchQuery = intent.getStringExtra("FILTER_STRING")
        }
        findViewById<View>(ViewIds2.fabOverlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleFabMenu()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.task_list_menu, menu)
        // Kept for setupSearchView and for refreshList, which pushes any pending query into it.
        searchMenuItem = menu.findItem(R.id.action_search)
        setupSearchView()
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("TASK_PERIOD", taskPeriod.ordinal)
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = searchMenuItem?.actionView as SearchView?

        if (searchView != null) {
            // Every text change filters the adapter. Submit only clears focus and returns false,
            // which leaves the submit to the SearchView's own handling.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(s: String): Boolean {
                    filterBySearch(s)
                    return true
                }

                override fun onQueryTextSubmit(s: String): Boolean {
                    searchMenuItem?.actionView?.clearFocus()
                    return false
                }
            })
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()))
        }

        // The expand listener returns true in both directions, so the search item can expand and
        // collapse.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, SearchViewListener())
        MenuItemCompat.setActionView(searchMenuItem, searchView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 888 for this activity's request code reloads tasks; every other result
        // goes to the base class.
        if (requestCode == REQUEST_CODE && resultCode == 888) {
            loadTasks(false)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun navigateToLogin() {
        // If app data isn't ready, a loading state is shown and the base login flow runs;
        // otherwise onLoadComplete is called.
        if (!appData.isReady()) {
            showLoading(true)
            super.navigateToLogin()
        } else {
            onLoadComplete()
        }
    }

    private fun loadTasks(refresh: Boolean) {
        // No request is sent until app data is ready.
        if (!appData.isReady()) {
            return
        }

        // A loading indicator is shown only when there is neither a swipe layout nor a progress
        // dialog.
        if (findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout) == null && progressDialog == null) {
            showLoading(true)
        }

        // Clearing the flags and the list and then bumping the generation makes refreshList wait
        // for this load and makes older replies ignored.
        tasksLoaded = false
        routesLoaded = false
        tasks.clear()
        val generation = ++loadGeneration

        // Only unblocked trackers whose tariff is found and has tasks enabled are requested; a
        // tracker whose tariff can't be found is skipped.
        val trackerIds = HashSet<Int>()
        val installedTrackers = appData.getUnblockedTrackerIds()
        for (trackerId in installedTrackers) {
            val tracker = appData.findTracker(trackerId)
            val tariffId = tracker?.source?.tariffId
            val tariffEntity = appData.getTariffs().get(tariffId)
            if (tariffEntity == null || !tariffEntity.isTasksEnabled()) {
                continue
            }
            trackerIds.add(trackerId)
        }

        // The period's interval is computed in the user's configured time zone.
        val interval = taskPeriod.getInterval(appData.getUserSettings().timeZone)

        // Tasks are requested with AppType.DEFAULT whatever the activity's own appType is.
        api.execute(
            TaskListRequest(trackerIds, null, interval, appType = AppType.DEFAULT),
            object : ApiCallback<Any>(this) {
                private fun handleResponse(res: TaskListResponse) {
                    // Replies to a superseded load are dropped before tasks is changed.
                    if (generation != loadGeneration) return
                    tasks.addAll(res.list ?: emptyList())
                    tasksLoaded = true
                    refreshList(refresh)
                }

                // On request failure only the refresh spinner stops. tasksLoaded stays false, so
                // refreshList will not rebuild from this load.
                override fun onRequestFailure() {
                    findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setRefreshing(false)
                }

                override fun onSuccess(o: Any) {
                    handleResponse(o as TaskListResponse)
                }
            })

        // The same interval is computed again for the route request.
        val routeInterval = taskPeriod.getInterval(appData.getUserSettings().timeZone)
        api.execute(
            RouteListRequest(trackerIds, null, routeInterval),
            object : ApiCallback<Any>(this) {
                private fun handleResponse(res: RouteListResponse) {
                    if (generation != loadGeneration) return
                    val routes = res.list ?: emptyList()
                    for (route in routes) {
                        val routeTrackerId = route.trackerId
                        // A route whose tracker id isn't known to appData is dropped, while a
                        // route with no tracker id is kept.
                        if (routeTrackerId != null && appData.findTracker(routeTrackerId) == null) {
                            continue
                        }
                        tasks.add(route)
                    }
                    routesLoaded = true
                    refreshList(refresh)
                }

                override fun onRequestFailure() {
                    findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setRefreshing(false)
                }

                override fun onSuccess(o: Any) {
                    handleResponse(o as RouteListResponse)
                }
            })
    }

    /**
     * Empties the visible list at once, then reloads the reference data and the tasks with refresh
     * true, so the spinner stops when refreshList finally rebuilds.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(ViewIds2.swipeRefreshLayout).setRefreshing(true)
        filteredTasks.clear()
        adapter.applyFilter {
            expandAllGroups()
        }
        loadReferenceData(true)
        loadTasks(true)
    }

    /**
     * Reloads the activity's tasks after a successful delete; errors go to ApiCallback's handling,
     * because no handler is overridden here.
     */
    class DeleteCallback(private val activity: TaskListActivity) : ApiCallback<Any>(activity) {
        private fun handleResponse(response: SuccessResponse) {
            activity.loadTasks(false)
        }

        override fun onSuccess(o: Any) {
            handleResponse(o as SuccessResponse)
        }
    }

    /**
     * Returning true from both methods lets the search action view expand and collapse.
     */
    class SearchViewListener : MenuItemCompat.OnActionExpandListener {
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            return true
        }

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Every screen started from this activity uses this request code, and onActivityResult
         * checks it before reloading.
         */
        private const val REQUEST_CODE = 999
    }
}
