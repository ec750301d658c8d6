/*
 * Shows tasks and routes for the user's trackers in an expandable list, with period selection,
 * type filtering, text search, swipe refresh and a FAB menu for creating items. Four asynchronous
 * loads (tasks, routes, employees, tags) each set a readiness flag and call updateTaskList. That
 * method does nothing until all four flags are set, then filters, sorts and refreshes the adapter.
 * The adapter is built once in onCreate from filteredTasks, employees and tagsById, and those are
 * afterwards only cleared and refilled in place. Detail and selection screens start with request
 * code 999, and a result of 888 triggers a task reload.
 */
package com.elralix.android.client.app.task

import lib.ChainedComparator
import lib.DialogButton
import lib.MenuItemHelper
import lib.MessageDialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Build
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
import android.widget.Filter
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elralix.android.client.app.BaseActivity
import com.elralix.android.client.app.ViewIds
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest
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
import com.elralix.android.client.app.entity.billing.TariffEntity
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskFilterType
import com.elralix.android.client.app.entity.task.TaskPeriod
import com.elralix.android.client.app.entity.task.TaskPeriodAdapter
import com.elralix.android.client.app.entity.task.TaskType
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.commons.util.setOnSingleClickListener
import com.elralix.xgps.client.app.R

import java.util.Collections

/**
 * Activity with task list
 */
class TaskListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Readiness flags for the four parallel requests. Each is reset before its request and set
     * when it completes. Employees and tags also set theirs on error, while tasks and routes do
     * not.
     */
    private var tasksLoaded = false
    private var routesLoaded = false
    private var employeesLoaded = false
    private var tagsLoaded = false

    /**
     * Created in onCreate. Any use before that throws.
     */
    private lateinit var adapter: TaskListAdapter

    /**
     * Null until the first onDataRefresh, which treats null as the cue to set up the period
     * spinner exactly once.
     */
    private var periodAdapter: TaskPeriodAdapter? = null

    /**
     * Built in onCreate by createTaskComparator and used to sort filteredTasks on every list
     * rebuild.
     */
    private var taskComparator: ChainedComparator<TaskEntry>? = null

    private var searchMenuItem: MenuItem? = null
    /**
     * Search text from the FILTER_STRING intent extra. It is pushed into the search view the first
     * time all four loads are done, then cleared so it is applied only once.
     */
    private var pendingFilterString: String? = null

    // FAB menu animations
    private var fabOpenAnimation: Animation? = null
    private var fabCloseAnimation: Animation? = null

    /**
     * True while the add-task and add-route buttons are shown; toggleFabMenu flips it at the end
     * of every call.
     */
    private var fabMenuOpen: Boolean = false

    /**
     * Entries from both the task and route responses, merged into one list; this is the unfiltered
     * source for filteredTasks.
     */
    val tasks: MutableList<TaskEntry> = ArrayList()
    /**
     * The subset of tasks that passes filterType, sorted by taskComparator; this is the list
     * handed to the adapter.
     */
    private val filteredTasks: MutableList<TaskEntry> = ArrayList()
    val employees: MutableList<Employee> = ArrayList()

    /**
     * Tags keyed by id, refilled from each tag list response.
     */
    val tagsById = SparseArray<TagEntity>()

    private var filterType: TaskFilterType = TaskFilterType.all
    /**
     * Survives recreation through its ordinal in onSaveInstanceState and is restored in onCreate.
     */
    private var period: TaskPeriod = TaskPeriod.TODAY

    private val editClickListener: View.OnClickListener = createEditClickListener()
    private val deleteClickListener: View.OnClickListener = createDeleteClickListener()

    /**
     * Updates list of tasks with data from loaded arrays,
     * updates task list adapter, expands all groups
     */
    private fun updateTaskList(fromRefresh: Boolean) {
        // While any load is still pending this returns at once; whichever response arrives last
        // makes the call that does the work.
        if (!tasksLoaded || !routesLoaded || !employeesLoaded || !tagsLoaded) {
            return
        }

        filteredTasks.clear()
        // The all filter copies every entry without calling allows on each one.
        if (filterType === TaskFilterType.all) {
            filteredTasks.addAll(tasks)
        } else {
            tasks.forEach { if (filterType.allows(it)) filteredTasks.add(it) }
        }
        // Only a swipe-triggered load stops the refresh spinner here.
        if (fromRefresh) {
            findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).isRefreshing = false
        }

        // Sorting comes after filtering, so only the kept entries are ordered. For example,
        // entries with tracker ids 5 and 2 come out 2 then 5; equal tracker ids fall back to start
        // time, then label.
        Collections.sort(filteredTasks, taskComparator)
        val taskList = findViewById<ExpandableListView>(ViewIds.taskListView)
        taskList.setEmptyView(findViewById<TextView>(ViewIds.emptyListView))

        // Requires onCreateOptionsMenu to have run, since searchMenuItem is dereferenced with !!.
        // Setting the query with submit true runs the query-change listener, which filters, and
        // the submit listener, which drops focus; un-iconifying then shows the field.
        if (!TextUtils.isEmpty(pendingFilterString)) {
            (searchMenuItem!!.actionView as SearchView).setQuery(pendingFilterString, true)
            (searchMenuItem!!.actionView as SearchView).setIconified(false)
            pendingFilterString = null
        }
        // expandAllGroups runs both as the adapter refresh callback and right after it, so groups
        // are expanded in either case.
        adapter.refresh { expandAllGroups() }

        expandAllGroups()
        // Drops focus from the search action view after each rebuild.
        searchMenuItem!!.actionView.clearFocus()
        showContent()
    }

    private fun createEditClickListener(): View.OnClickListener {
        // get task id from clicked view
        // and show employee selection activity
        return object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                // The clicked view's tag must hold an Int task id, or this cast throws.
                val taskId = clickedView.getTag() as Int
                // Searches the full tasks list rather than filteredTasks; an id that is not found
                // shows a generic error and starts nothing.
                val task = tasks.firstOrNull { t: TaskEntry -> t.id == taskId }
                if (task == null) {
                    Toast.makeText(this@TaskListActivity, R.string.error_unexpected_error, Toast.LENGTH_LONG).show()
                    return
                }
                val trackerId = task.trackerId
                val intent = Intent(this@TaskListActivity, SelectEmployeeActivity::class.java)
                // Routes also pass their checkpoint id list to the selection screen.
                if (task is RouteStartEndTaskEntry) {
                    intent.putIntegerArrayListExtra(
                        "CHECKPOINTS_TAG",
                        task.checkpoint_ids as java.util.ArrayList<Int?>)
                }
                intent.putExtra("TASK_ID_TAG", task.id)
                // Tracker and location extras are only added when present, so the receiving screen
                // must treat them as optional.
                if (trackerId != null) {
                    intent.putExtra("ASSIGNED_TRACKER_ID_TAG", trackerId.toInt())
                }
                val taskLocation = task.location
                if (taskLocation != null) {
                    intent.putExtra("TASK_LOCATION_TAG",
                        TrackerLocation(taskLocation.lat, taskLocation.lng))
                }
                // Request code 999 routes the result back to onActivityResult.
                startActivityForResult(intent, 999)
            }
        }
    }

    private fun createDeleteClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                val taskId = clickedView.getTag() as Int
                // If no entry matches, task stays null and both choices below fall back to the
                // plain task variants.
                var task: TaskEntry? = null
                for (query in tasks) {
                    if (query.id == taskId) {
                        task = query
                        break
                    }
                }
                val request: AuthorizedRequest
                // Only route-typed entries use the route delete request; everything else,
                // including a missing entry, uses task delete.
                if (TaskType.route == task?.type) {
                    request = RouteDeleteRequest(taskId, apiClient.sessionKey, appType)
                } else {
                    request = TaskDeleteRequest(taskId, apiClient.sessionKey, appType)
                }
                val titleResId: Int
                if (TaskType.route == task?.type) {
                    titleResId = R.string.deleteRoute
                } else {
                    titleResId = R.string.deleteTask
                }
                val builder = MessageDialog.Builder(this@TaskListActivity)
                builder.title(titleResId)
                builder.positiveText(R.string.delete_tracker_positive_button)
                builder.negativeText(android.R.string.cancel)
                // The request built above is sent only after the positive button is pressed.
                builder.onPositive(object : MessageDialog.ButtonCallback {
                    override fun onClick(dialog: MessageDialog, which: DialogButton) {
                        dialog.dismiss()
                        val callback: ApiCallback<SuccessResponse> = object :
                            ApiCallback<SuccessResponse>(this@TaskListActivity) {
                            override fun onSuccess(res: SuccessResponse?) {
                                // On success only tasks and routes are reloaded; employees and
                                // tags keep their current data.
                                loadTasks(false)
                            }
                        }

                        apiClient.execute(request, callback)
                    }
                })
                // Cancel just closes the dialog through the shared dismiss listener.
                builder.onNegative(DismissDialogListener)
                builder.show()
            }
        }
    }

    private fun createTaskComparator(): ChainedComparator<TaskEntry> {
        // Chain order sets priority: tracker id first, then start time, then label for anything
        // still tied.
        val c = ChainedComparator<TaskEntry>()
        c.add(TrackerIdComparator)
        c.add(StartTimeComparator)
        c.add(LabelComparator)
        return c
    }

    private fun setupFabs() {
        // The FAB menu is wired up only for the FSM app type when task editing is allowed;
        // otherwise this method does nothing. It runs on every onDataRefresh, so the listeners and
        // animations are set again each time.
        if (appType === AppType.FSM && isTaskEditingAllowed) {
            // toggleFabMenu picks between these rotations based on the current menu state.
            fabOpenAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_clockwise)
            fabCloseAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_counterclockwise)

            findViewById<FloatingActionButton>(ViewIds.fabAdd).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(ViewIds.fabAdd).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    toggleFabMenu()
                }
            })
            findViewById<FloatingActionButton>(ViewIds.fabAddTask).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Clicking the main FAB from code closes the menu before the new screen opens.
                    findViewById<FloatingActionButton>(ViewIds.fabAdd).performClick()

                    val intent = Intent(this@TaskListActivity, TaskDetailsActivity::class.java)
                    // Passes id 0 instead of an existing task id.
                    intent.putExtra("TASK_ID_PARAM", 0)
                    startActivityForResult(intent, 999)
                }
            })
            findViewById<FloatingActionButton>(ViewIds.fabAddRoute).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    findViewById<FloatingActionButton>(ViewIds.fabAdd).performClick()

                    val intent = Intent(this@TaskListActivity, RouteDetailsActivity::class.java)
                    intent.putExtra("TASK_ID_PARAM", 0)
                    startActivityForResult(intent, 999)
                }
            })
        }
    }

    private fun setupChildClickListener() {
        findViewById<ExpandableListView>(ViewIds.taskListView)
            .setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
                override fun onChildClick(
                    parent: ExpandableListView?,
                    v: View?,
                    groupPosition: Int,
                    childPosition: Int,
                    id: Long,
                ): Boolean {
                    // Positions refer to the adapter's current data, which text search may have
                    // narrowed.
                    val task = adapter.getChild(groupPosition, childPosition)
                    if (task == null) {
                        Toast.makeText(this@TaskListActivity, R.string.error_unexpected_error, Toast.LENGTH_LONG).show()
                        return false
                    }
                    // Route entries open route details; every other entry opens task details.
                    val clazz = if (task is RouteStartEndTaskEntry)
                        RouteDetailsActivity::class.java
                    else
                        TaskDetailsActivity::class.java

                    val intent = Intent(this@TaskListActivity, clazz)
                    intent.putExtra("TASK_ID_PARAM", task.id)
                    startActivityForResult(intent, 999)
                    // Returning true marks the click as handled.
                    return true
                }
            })
    }

    /**
     * Initializes period spinner with TaskPeriod items and selects
     * the current period
     */
    private fun setupPeriodSpinner() {
        this.periodAdapter = TaskPeriodAdapter(this)

        // The adapter is set first, then the selection moves to the index getPosition finds for
        // the current period, which may be the default or the one restored in onCreate.
        if ((findViewById<Spinner>(ViewIds.periodSpinner)) != null) (findViewById<Spinner>(ViewIds.periodSpinner)).setAdapter(
            periodAdapter)
        if ((findViewById<Spinner>(ViewIds.periodSpinner)) != null) (findViewById<Spinner>(ViewIds.periodSpinner)).setSelection(
            periodAdapter!!.getPosition(period))
    }

    /**
     * Loads available employees and available tags
     * updates employees list and tags array
     * employee list is used in Adapter UI
     * tags array is used to convert tag ids to actual tags
     */
    private fun loadEmployeesAndTags(fromRefresh: Boolean) {
        // Both flags are reset first, so updateTaskList waits for both new responses.
        employeesLoaded = false
        tagsLoaded = false

        apiClient.execute(EmployeeListRequest(apiClient.sessionKey), object : ApiCallback<EmployeeListResponse>(this) {
            // On error the flag is still set so the list is not left waiting forever; employees
            // keep whatever they held before.
            override fun handleError(error: ApiError): Boolean {
                employeesLoaded = true
                updateTaskList(fromRefresh)
                return super.handleError(error)
            }

            override fun onSuccess(res: EmployeeListResponse) {
                employees.clear()
                // A null list is treated as empty.
                employees.addAll(if (res.list != null) res.list!! else Collections.emptyList())
                employeesLoaded = true
                updateTaskList(fromRefresh)
            }
        })

        apiClient.execute(TagListRequest(apiClient.sessionKey), object : ApiCallback<TagListResponse>(this) {
            override fun handleError(error: ApiError): Boolean {
                tagsLoaded = true
                updateTaskList(fromRefresh)
                return super.handleError(error)
            }

            override fun onSuccess(res: TagListResponse) {
                // The map is cleared before refilling so tags missing from the response disappear.
                // Each tag must have a non-null id because of the !!.
                tagsById.clear()
                if (res.list != null && res.list!!.isNotEmpty()) {
                    for (tagEntity in if (res.list != null) (res.list)!! else Collections.emptyList()) {
                        tagsById.put(tagEntity.id!!, tagEntity)
                    }
                }
                tagsLoaded = true
                updateTaskList(fromRefresh)
            }
        })
    }

    /**
     * Animates FAB and additional buttons.
     */
    private fun toggleFabMenu() {
        // Closing disables the dimming layer so it stops taking clicks, fades it to alpha 0 over
        // 150 ms, and only hides it when the fade ends.
        if (fabMenuOpen) {
            findViewById<FloatingActionButton>(ViewIds.fabAddRoute).hide()
            findViewById<FloatingActionButton>(ViewIds.fabAddTask).hide()

            findViewById<View>(ViewIds.opacityLayer).setEnabled(false)

            val animation = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.opacityLayer), "alpha", 0f)
            animation.duration = 150
            animation.addListener(object : AnimatorListenerAdapter() {
                // GONE is set only after the fade, so the fade stays visible.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<View>(ViewIds.opacityLayer).setVisibility(View.GONE)
                }
            })
            animation.start()
        } else {
            // Opening makes the layer VISIBLE before fading it to alpha 1, so the fade can be
            // seen.
            findViewById<FloatingActionButton>(ViewIds.fabAddRoute).show()
            findViewById<FloatingActionButton>(ViewIds.fabAddTask).show()

            findViewById<View>(ViewIds.opacityLayer).setEnabled(true)

            findViewById<View>(ViewIds.opacityLayer).setVisibility(View.VISIBLE)

            val animation = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.opacityLayer), "alpha", 1.0f)
            animation.duration = 150
            animation.start()
        }

        // The animation is chosen from the state before the flag flips: an open menu gets the
        // close rotation.
        findViewById<FloatingActionButton>(ViewIds.fabAdd)
            .startAnimation(if (fabMenuOpen) fabCloseAnimation else fabOpenAnimation)
        fabMenuOpen = !fabMenuOpen
    }

    private fun showFilterMenu(view: View) {
        val popup = PopupMenu(this, view)
        val inflater = popup.getMenuInflater()
        inflater.inflate(R.menu.task_filter_menu, popup.getMenu())

        // Checks the menu entry that matches the current filter; if the filter's menu id is not
        // found, no entry is checked.
        val menuItem = popup.getMenu().findItem(filterType.menuId)
        if (menuItem != null) {
            menuItem.setChecked(true)
        }

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                applyFilterMenuItem(item)
                return true
            }
        })

        popup.show()
    }

    private fun applyFilterMenuItem(menuItem: MenuItem) {
        // Menu ids that map to no filter type are ignored and the current filter stays.
        val type = TaskFilterType.menuIdToFilterType(menuItem.getItemId())
        if (type != null) {
            filterType = type
            menuItem.setChecked(true)
            // Refilters the tasks already loaded without a network call; if a load is still
            // pending, this does nothing yet.
            updateTaskList(false)
        }
    }

    /**
     * Helper method to filter tasks by incoming string
     * used by search view text query listener
     *
     * @param filterString filter string
     */
    private fun filterTasks(filterString: String) {
        // Text search runs through the adapter's Filter, separate from the type filter in
        // updateTaskList; groups are re-expanded when filtering finishes.
        adapter.getFilter().filter(filterString, Filter.FilterListener { expandAllGroups() })
    }

    private fun loadTasks(fromRefresh: Boolean) {
        // Tracker ids, tariffs and the time zone all come from appData, so nothing happens until
        // it is loaded.
        if (!appData.isLoaded) {
            return
        }

        // A loading dialog is shown only when there is no swipe layout and no dialog is already
        // showing.
        if (findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh) == null && loadingDialog == null) {
            showLoading(true)
        }

        // Both flags are reset and tasks is emptied at once; the two responses then append to the
        // same list in whichever order they arrive.
        tasksLoaded = false
        routesLoaded = false

        tasks.clear()

        // Keeps trackers whose tariff allows tasks; a tracker whose tariff is not found is kept.
        // For example, trackers 1 and 2, with 2 on a tariff where tasks are disabled, give the set
        // {1}.
        val trackerIds: HashSet<Int> = HashSet()
        for (trackerId in appData.trackerIds) {
            val billingPlanId = appData.getTracker(trackerId.toInt()).source.tariffId
            val tariff = appData.tariffs.get(billingPlanId) as TariffEntity?
            if (tariff != null && !tariff.isTasksEnabled) continue
            trackerIds.add(trackerId.toInt())
        }

        // Both requests use the same interval, computed from the period in the user's time zone;
        // the task request asks for the DEFAULT app type.
        val taskListRequest: TaskListRequest = TaskListRequest(trackerIds,
            null,
            period.getInterval(appData.userSettings.timeZone),
            appType = AppType.DEFAULT)
        apiClient.execute(taskListRequest, object : ApiCallback<TaskListResponse>(this) {
            // On failure the spinner stops but tasksLoaded stays false, so the list is not rebuilt
            // until another load succeeds.
            override fun onRequestFailure() {
                findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).isRefreshing = false
            }

            override fun onSuccess(res: TaskListResponse) {
                tasks.addAll(res.list ?: Collections.emptyList<TaskEntry>())
                tasksLoaded = true

                updateTaskList(fromRefresh)
            }
        })

        val routeListRequest: RouteListRequest = RouteListRequest(trackerIds,
            null,
            period.getInterval(appData.userSettings.timeZone))
        apiClient.execute(routeListRequest, object : ApiCallback<RouteListResponse>(this) {
            override fun onRequestFailure() {
                findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).isRefreshing = false
            }

            override fun onSuccess(res: RouteListResponse) {
                // Routes whose tracker appData does not know are dropped; routes without a tracker
                // are kept.
                for (c in res.list ?: Collections.emptyList<RouteStartEndTaskEntry>()) {
                    val trackerId = c.trackerId
                    if (trackerId != null && appData.getTracker(trackerId.toInt()) == null) {
                        continue
                    }
                    tasks.add(c)
                }
                routesLoaded = true
                updateTaskList(fromRefresh)
            }
        })
    }

    /**
     * Initializes search view with search information (e.g. searchable activity name).
     * Overrides default view's ActionListeners to handle search start,
     * search close and search input change.
     * Default behaviour is to search immediately (without search key).
     */
    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // If the menu item has no SearchView action view, the query listener and searchable info
        // are skipped.
        val searchView = searchMenuItem?.actionView as SearchView?
        if (searchView != null) {
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submit only drops focus; returning false leaves the rest to the SearchView.
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchMenuItem?.actionView?.clearFocus()
                    return false
                }

                // Every text change filters at once, so no search key is needed.
                override fun onQueryTextChange(query: String): Boolean {
                    filterTasks(query)
                    return true
                }
            })
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()))
        }

        // Attaches the listener that allows both expand and collapse, and sets the search view
        // back onto the item as its action view.
        MenuItemHelper.setOnActionExpandListener(searchMenuItem, ActionExpandListener())
        MenuItemHelper.setActionView(searchMenuItem, searchView)
    }

    override fun onDataRefresh() {
        setupFabs()
        if (this.periodAdapter == null) {
            setupPeriodSpinner()
        }

        // With employees and tags already loaded, the list is rebuilt from current data; otherwise
        // their load starts, and the rebuild still waits for tasks and routes.
        if (employeesLoaded && tagsLoaded) {
            updateTaskList(false)
        } else {
            loadEmployeesAndTags(false)
        }
    }

    /**
     * Overridden version of loadData method.
     * Checks if app is already loaded, and if not - switches to loading state UI,
     * otherwise calls tryLoad().
     */
    override fun loadData() {
        if (!appData.isLoaded) {
            showLoading(true)
            super.loadData()
        } else {
            tryLoad()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 999 with result 888 reloads tasks; every other result goes to the base
        // class.
        if (requestCode == 999 &&
            resultCode == 888
        ) {
            loadTasks(false)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_list)

        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)

        // Each period selection reloads tasks for the new period.
        findViewById<Spinner>(ViewIds.periodSpinner)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                    onPeriodSelected(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        findViewById<ImageButton>(ViewIds.filterButton).setOnSingleClickListener {
            showFilterMenu(it)
        }

        // The autofill setter exists only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<ExpandableListView>(ViewIds.taskListView).setImportantForAutofill(8)
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_TASK_PERIOD)) {
                // Restores the period by ordinal, which relies on TaskPeriod keeping the same
                // constant order it had when saved.
                period = TaskPeriod.values()[savedInstanceState.getInt(STATE_TASK_PERIOD)]
            }
        }

        // Must exist before any updateTaskList call, which sorts with it.
        taskComparator = createTaskComparator()

        findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).setColorSchemeResources(R.color.accent_color,
            R.color.primary_color)

        adapter = TaskListAdapter(layoutInflater,
            filteredTasks,
            employees,
            tagsById,
            appData,
            clientApp.config.appType,
            this,
            editClickListener,
            deleteClickListener)
        findViewById<ExpandableListView>(ViewIds.taskListView).setAdapter(adapter)

        setupChildClickListener()

        // Search text from the launching intent is held until the list is first ready, since the
        // menu and data arrive later.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("FILTER_STRING"))) {
            pendingFilterString = getIntent().getStringExtra("FILTER_STRING")
        }

        // Tapping the dimming layer closes the open FAB menu.
        findViewById<View>(ViewIds.opacityLayer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleFabMenu()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.task_list_menu, menu)

        // Must be set before updateTaskList runs, since that method dereferences it with !!.
        searchMenuItem = menu.findItem(R.id.action_search)
        setupSearchView()
        return true
    }

    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // Stores the ordinal that onCreate reads back under the same key.
        state.putInt(STATE_TASK_PERIOD, period.ordinal)
    }

    fun onPeriodSelected(pos: Int) {
        // periodAdapter must already be set by setupPeriodSpinner, or the !! throws.
        period = periodAdapter!!.getPeriod(pos)
        loadTasks(false)
    }

    override fun onRefresh() {
        // The spinner turns on and the visible list empties at once, then all four loads restart
        // with fromRefresh true so updateTaskList turns the spinner off.
        findViewById<SwipeRefreshLayout>(ViewIds.taskSwipeToRefresh).isRefreshing = true

        filteredTasks.clear()
        adapter.refresh { expandAllGroups() }
        loadEmployeesAndTags(true)
        loadTasks(true)
    }

    /**
     * Helper method to expand all groups in expandable list view
     */
    private fun expandAllGroups() {
        val taskList = findViewById<ExpandableListView>(ViewIds.taskListView)
        // Returns early while no adapter is attached; the group count comes from the adapter
        // field.
        if (taskList.getAdapter() == null) return
        for (i in 0 until adapter.groupCount) {
            findViewById<ExpandableListView>(ViewIds.taskListView).expandGroup(i)
        }
    }

    companion object {
        /**
         * Bundle key for the saved period ordinal.
         */
        private const val STATE_TASK_PERIOD: String = "TASK_PERIOD"
    }
}
