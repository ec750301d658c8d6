/*
 * Shows and edits a route task made of an ordered list of checkpoints: the route's own fields are
 * rendered by FormBuilder, the checkpoints fill a RecyclerView, and the computed path is drawn on
 * the map. Loading runs as two independent requests. loadData asks for form templates and for the
 * route entry, and whichever answer comes second calls loadCheckpoints, which needs both before it
 * fetches or creates checkpoints and hands over to loadTrackerData. The modified flag, the
 * savedTask/savedCheckpoints snapshot and the live taskEntry/checkpoints together decide
 * hasUnsavedChanges. That result gates the save prompt on back and on reassign, and decides what
 * goes into the saved instance state. Checkpoint editing happens in CheckpointDetailsActivity,
 * which receives the whole list as JSON and returns a new one.
 */
package com.elralix.android.client.app.ui.task

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiCallback
import com.afollestad.materialdialogs.MaterialDialog as AppDialog
import app.core.CheckpointAdapter
import app.core.CheckpointItemListener
import androidx.core.content.ContextCompat as ContextColors
import app.core.DividerDecoration
import androidx.core.content.res.ResourcesCompat as DrawableLoader
import app.core.FieldComponent
import app.core.FieldViewComponent
import app.core.FormBuilder
import app.core.FormRenderParams
import app.core.JsonHelper
import app.core.MapOverlay
import app.core.ViewIds
import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.task.CheckpointListRequest
import com.elralix.android.client.app.api.task.CheckpointListResponse
import com.elralix.android.client.app.api.task.RouteCreateRequest
import com.elralix.android.client.app.api.task.RouteGetRequest
import com.elralix.android.client.app.api.task.RouteGetResponse
import com.elralix.android.client.app.api.task.RouteReadRequest
import com.elralix.android.client.app.api.task.RouteReadResponse
import com.elralix.android.client.app.api.task.RouteUpdateRequest
import com.elralix.android.client.app.api.task.RouteUpdateResponse
import com.elralix.android.client.app.api.task.form.FormTemplateListRequest
import com.elralix.android.client.app.api.task.form.FormTemplateListResponse
import com.elralix.android.client.app.entity.custom.CustomizableEntityType
import com.elralix.android.client.app.entity.gis.RouteProviderType
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.form.Form
import com.elralix.android.client.app.entity.task.form.FormTemplate
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.xgps.client.app.R

/**
 * Rows of the checkpoint list call onItemClick to open details, while the listener from
 * createCheckpointClickListener handles deletion.
 */
class RouteDetailsActivity : TaskDetailsActivity2(), CheckpointItemListener {
    /**
     * Holds the answer of the last successful route request. It is not cleared when a later
     * request fails or when fewer than two checkpoints have a location, so the earlier path keeps
     * being passed to the form and the map.
     */
    private var routeResponse: RouteGetResponse? = null
    /**
     * drawOnMap removes this overlay before it adds a new one, so at most one route overlay is
     * held at a time.
     */
    private var mapOverlay: MapOverlay? = null
    /**
     * Rebuilt by every refreshContent and applyPreferences call. openCheckpointDetails reads rows
     * through it, so it has to be built before any row can be opened.
     */
    private lateinit var checkpointAdapter: CheckpointAdapter
    /**
     * Set by refreshContent. syncTaskLabel checks isInitialized because it can run before the form
     * has been rendered once.
     */
    private lateinit var components: List<FieldViewComponent>
    /**
     * Ordered list: drawRouteOnMap treats the first located entry as the start and the last as the
     * end. Server responses return checkpoint_ids matched to entries by position.
     */
    private val checkpoints = ArrayList<TaskEntry>()
    /**
     * Null until the template request finishes, whether it succeeds or fails. loadData,
     * loadCheckpoints callers and onLoadComplete treat null as "not loaded yet".
     */
    private var formTemplates: MutableList<FormTemplate>? = null
    /**
     * True while local edits are unsaved. It is also set when state is restored, which makes
     * loadData skip re-reading the route from the server.
     */
    private var modified = false

    // save state
    private var savedTask: RouteStartEndTaskEntry? = null
    /**
     * Baseline taken at the first load and after each successful save. hasUnsavedChanges compares
     * it to checkpoints with list equality.
     */
    private var savedCheckpoints: MutableList<TaskEntry>? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_route_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setupRecycler and setupCheckpointList only configure the lists; adapters are attached
        // later, in refreshContent.
        super.onCreate(savedInstanceState)

        setupRecycler()
        setupCheckpointList()

        val saveButton = findViewById<FloatingActionButton>(ViewIds.IDButtonSaveTask)
        saveButton.setOnClickListener {
            // The label typed into the form is copied into taskEntry before validation and
            // sending, so the request carries the current text.
            syncTaskLabel()
            saveRoute {
                Toast.makeText(this, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT).show()
                // After a successful save the snapshot is retaken from the current state and
                // modified is cleared, so hasUnsavedChanges reports false until the next edit.
                val route = taskEntry as RouteStartEndTaskEntry
                savedTask = RouteStartEndTaskEntry(route)
                savedCheckpoints = ArrayList(checkpoints)
                modified = false
            }
        }

        val addCheckpointButton = findViewById<TextView>(ViewIds.IDEmptyView)
        addCheckpointButton.setOnClickListener {
            // The new checkpoint is appended, and refreshContent rebuilds checkpointAdapter. Only
            // after that can openCheckpointDetails look up the new position, which is why the
            // calls run in this order.
            if (canEditTask()) {
                val pos = addNewCheckpoint()
                refreshContent()
                modified = true
                openCheckpointDetails(pos)
            }
        }
        // State is only present when onSaveInstanceState found unsaved changes. Restoring it sets
        // modified, so loadData skips the server read and loadCheckpoints goes straight to
        // loadTrackerData with the restored list.
        var stateTask: RouteStartEndTaskEntry? = null
        var stateList: ArrayList<TaskEntry>? = null
        if (savedInstanceState != null) {
            stateTask = savedInstanceState
                .getParcelable("TASK_SAVED_STATE")
        }
        if (stateTask != null) {
            taskEntry = stateTask
            modified = true
        }
        if (savedInstanceState != null) {
            stateList = savedInstanceState.getParcelableArrayList("SAVED_CHECKPOINT_LIST")
        }
        if (stateList != null) {
            // Appended rather than replaced; on a freshly created activity the list is still empty
            // at this point.
            checkpoints.addAll(stateList)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only unsaved work is stored. Without it, a recreated activity simply reloads the route
        // from the server.
        syncTaskLabel()
        if (hasUnsavedChanges()) {
            outState.putParcelable("TASK_SAVED_STATE", taskEntry)
            outState.putParcelableArrayList("SAVED_CHECKPOINT_LIST", checkpoints)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1000 is the one used by openCheckpointDetails; with result 1001 the
        // returned intent carries the edited checkpoint list.
        if (requestCode == 1000 && resultCode == 1001) {
            if (data != null) {
                updateCheckpointsFromIntent(data)
            }
        } else if (requestCode == 999 && resultCode == 888) {
            // Clears the route, the checkpoints and both snapshots, and forwards result 888 to the
            // caller. The same result is also set after every successful save.
            taskEntry = null
            savedTask = null
            checkpoints.clear()
            savedCheckpoints = null
            modified = false
            setResult(888)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        syncTaskLabel()
        // The prompt appears only when there are unsaved changes and the route is editable.
        // Choosing save leaves the screen only from the success callback, so a failed save keeps
        // the user here. The second handler leaves without saving.
        if (hasUnsavedChanges() && canEditTask()) {
            showSaveChangesDialog({ _, _ ->
                saveRoute {
                    Toast.makeText(this, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT).show()
                    super@RouteDetailsActivity.onBackPressed()
                }
            }) { _, _ -> super@RouteDetailsActivity.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    override fun onLocationSelected(location: LatLng) {
    }

    override fun onLocationPicked(location: LatLng) {
    }

    override fun onItemClick(view: View, position: Int) {
        openCheckpointDetails(position)
    }

    /**
     * A single checkpoint that cannot be edited makes the whole route read-only. With no
     * checkpoints, the base class decides alone.
     */
    override fun canEditTask(): Boolean {
        if (!super.canEditTask()) {
            return false
        }
        for (checkpoint in checkpoints) {
            if (!checkpoint.canBeEdit()) {
                return false
            }
        }
        return true
    }

    /**
     * Same rule as canEditTask: every checkpoint must allow reassignment as well.
     */
    override fun canReassignTask(): Boolean {
        if (!super.canReassignTask()) {
            return false
        }
        for (checkpoint in checkpoints) {
            if (!checkpoint.canBeReassigned()) {
                return false
            }
        }
        return true
    }

    override fun loadData() {
        // Templates are requested on every call, even when the route itself is not re-read.
        loadFormTemplates()

        if (modified) {
            return
        }
        // A taskId of 0 means a new route built locally; any other value is read from the server.
        if (taskId != 0) {
            api.execute(
                RouteReadRequest(
                    taskId,
                    api.getHash()
                ),
                object : ApiCallback<RouteReadResponse>(this) {
                    override fun onSuccess(res: RouteReadResponse) {
                        taskEntry = res.value
                        // If templates are still loading, their callback calls loadCheckpoints
                        // once they arrive, because taskEntry is set by then.
                        if (formTemplates != null) {
                            loadCheckpoints()
                        }
                    }

                    override fun onRequestFailure() {
                        Toast.makeText(this@RouteDetailsActivity, R.string.error_unexpected_error, Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    }
                })
        } else {
            // The local entry is assigned right after the template request is sent, so either this
            // branch or the template callback starts checkpoint loading.
            taskEntry = RouteStartEndTaskEntry.createNewTaskEntry(this)
            if (formTemplates != null) {
                loadCheckpoints()
            }
        }
    }

    protected fun saveRoute(callback: (() -> Unit)?) {
        // Validation runs before anything is sent. Any form field reporting an error, any
        // checkpoint without a location, or a time conflict between neighbours blocks the save.
        val adapter = adapter
        var hasErrors = false
        if (adapter != null) {
            for (component in adapter.currentList) {
                if (component is FieldComponent) {
                    if (component.hasError()) {
                        hasErrors = true
                    }
                }
            }
        }

        // index runs one ahead of the loop element, so checkpoints[index] is the next checkpoint.
        // With three checkpoints, two comparisons are made (0 against 1, then 1 against 2); an
        // error is flagged when a checkpoint's from time is after the next checkpoint's to time.
        var index = 0
        for (checkpoint in checkpoints) {
            index++
            if (checkpoint.location == null) {
                hasErrors = true
            }
            if (index < checkpoints.size) {
                val current = checkpoint.from
                val next = checkpoints[index].to
                if (current.isAfter(next)) {
                    hasErrors = true
                }
            }
        }

        if (hasErrors) {
            Toast.makeText(this, R.string.correctErrors, Toast.LENGTH_LONG).show()
            // Redraws the form rows after errors are found, and returns before the progress dialog
            // is shown.
            adapter?.notifyDataSetChanged()
            return
        }

        // The dialog is hidden in onRequestFinish of whichever request, update or create, is sent
        // below.
        showProgressDialog(true, R.string.savingChanges)

        syncTaskLabel()

        val entry = taskEntry as RouteStartEndTaskEntry?
        if (entry != null) {
            // Cleared here because the success handlers replace it with the ids from the response.
            if (entry.checkpoint_ids != null) {
                entry.checkpoint_ids.clear()
            }
            for (item in checkpoints) {
                val form = item.form
                // A checkpoint without a form gets a null template id.
                item.formTemplateId = form?.templateId
                // An id of 0 becomes null, so the success handler below fills it from the
                // response.
                if (item.id != null && item.id == 0) {
                    item.id = null
                }
            }
            // An id of 0 goes to createRoute; a null or non-zero id goes through the update
            // request.
            if (entry.id == null || entry.id != 0) {
                api.execute(
                    RouteUpdateRequest(
                        entry,
                        checkpoints,
                        api.getHash(),
                        appType
                    ),
                    object : ApiCallback<RouteUpdateResponse>(this@RouteDetailsActivity) {
                        override fun onSuccess(response: RouteUpdateResponse?) {
                            setResult(888)
                            val result = response?.result
                            if (result != null) {
                                // Only checkpoints without an id take the id at the same position,
                                // so the response ids must follow the order of the sent list.
                                // Example: ids [12, null, 15] with response [12, 40, 15] leave the
                                // second checkpoint with 40.
                                entry.checkpoint_ids = result.checkpoint_ids
                                checkpoints.forEachIndexed { position, item ->
                                    if (item.id == null) {
                                        item.id = result.checkpoint_ids[position]
                                    }
                                }
                            }

                            if (callback != null) {
                                callback()
                            }
                        }

                        override fun onRequestFinish() {
                            hideProgress()
                        }
                    })
            } else {
                createRoute(entry, callback)
            }
        }
    }

    /**
     * On success the new route id goes into taskId and taskEntry, so the next saveRoute sends an
     * update as long as that id is not 0. Every checkpoint's id is overwritten by position from
     * the response.
     */
    private fun createRoute(entry: RouteStartEndTaskEntry, callback: (() -> Unit)?) {
        api.execute(
            RouteCreateRequest(
                entry,
                checkpoints,
                api.getHash(),
                appType
            ),
            object : ApiCallback<RouteUpdateResponse>(this@RouteDetailsActivity) {
                override fun onSuccess(response: RouteUpdateResponse?) {
                    setResult(888)
                    Toast.makeText(this@RouteDetailsActivity, R.string.taskSavedSuccessfully, Toast.LENGTH_LONG)
                        .show()
                    val result = response?.result
                    if (result != null) {
                        taskId = result.id
                        taskEntry?.id = result.id
                        (taskEntry as RouteStartEndTaskEntry).checkpoint_ids = result.checkpoint_ids

                        checkpoints.forEachIndexed { position, item ->
                            item.id = result.checkpoint_ids[position]
                        }
                    }

                    if (callback != null) {
                        callback()
                    }
                }

                override fun onRequestFinish() {
                    hideProgress()
                }
            })
    }

    private fun updateCheckpointsFromIntent(data: Intent) {
        // Replaces the whole list with the JSON returned by CheckpointDetailsActivity and marks it
        // modified. The route is redrawn only once appData is ready.
        val extras = data.extras
        val json = extras?.get("CHECKPOINT_LIST_EXTRAS") as? String
        val items: ArrayList<TaskEntry>? =
            JsonHelper.objectMapper.readValue(json, object : TypeReference<ArrayList<TaskEntry>>() {

            })
        if (items != null) {
            checkpoints.clear()
            checkpoints.addAll(items)
            modified = true
            showLoading(true)
            if (appData.isReady()) {
                drawRouteOnMap()
            }
        }
    }

    /**
     * Copies the form's "label" value into taskEntry.label. If the key is present but its value is
     * not a String, the `as?` cast stores null. Without rendered components or an entry, nothing
     * is changed.
     */
    private fun syncTaskLabel() {
        if (!::components.isInitialized) {
            return
        }
        val entry = taskEntry ?: return
        for (viewComponent in components) {
            if (viewComponent.fieldId == "label") {
                val values = adapter?.fieldValues()
                if (values != null && values.containsKey(viewComponent.fieldId)) {
                    val name = adapter?.fieldValues()?.get("label") as? String
                    entry.label = name
                }
            }
        }
    }

    private fun addNewCheckpoint(): Int {
        // The form comes from a template flagged default; if several are flagged, the last one in
        // the list wins, and if none are, the form stays null.
        var defaultForm: Form? = null
        if (formTemplates != null) {
            for (template in formTemplates!!) {
                if (template.default) {
                    defaultForm = Form(template.id)
                }
            }
        }

        // Numbered after the current size, so a route that already has two checkpoints gets the
        // label newTask followed by " 3".
        val label = (getString(R.string.newTask) + " "
                + (checkpoints.size + 1)
                )
        // The new checkpoint takes its tracker and status from the route entry.
        val deviceId = taskEntry?.trackerId
        val status = taskEntry?.status

        val entry =
            RouteStartEndTaskEntry.createNewCheckpoint(label, defaultForm, deviceId, status)
        checkpoints.add(entry)

        return checkpoints.lastIndex
    }

    /**
     * Both checks are repeated inside the posted block because drawOnMap may replace mapOverlay,
     * or the map may stop being ready, before the block runs.
     */
    private fun scheduleOverlayRefresh() {
        if (mapOverlay == null) {
            return
        }
        if (!map.isReady()) {
            return
        }

        handler.post {
            if (mapOverlay != null && map.isReady()) {
                map.showOverlay(mapOverlay!!)
            }
        }
    }

    private fun createCheckpointClickListener(): CheckpointItemListener {
        return object : CheckpointItemListener {
            override fun onItemClick(view: View, position: Int) {
                // Taps on a delete control are ignored while exactly two checkpoints remain.
                // Otherwise the checkpoint at the tapped position is removed only after
                // confirmation, and then the route is recomputed.
                if (checkpoints.size == 2) { // a route keeps at least two checkpoints
                    return
                } else {
                    AppDialog.Builder(this@RouteDetailsActivity)
                        .content(R.string.deleteCheckpoint)
                        .positiveText(R.string.delete_tracker_positive_button)
                        .negativeText(android.R.string.cancel)
                        .onPositive { dialog1, _ ->
                            checkpoints.removeAt(position)
                            modified = true
                            showLoading(true)
                            drawRouteOnMap()
                            dialog1.dismiss()
                        }
                        .onNegative { dialog1, _ -> dialog1.dismiss() }
                        .show()
                }
            }
        }
    }

    /**
     * While savedCheckpoints is still null (before loadTrackerData has taken the baseline), the
     * list comparison is unequal, so this reports changes.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (modified) {
            return true
        }
        if (savedTask != null && savedTask != taskEntry as TaskEntry) {
            return true
        }
        if (savedCheckpoints != checkpoints) {
            return true
        }
        return false
    }

    private fun setupCheckpointList() {
        // Only layout and divider are set here; refreshContent attaches a fresh checkpointAdapter
        // each time it runs.
        val checkpointList = findViewById<RecyclerView>(ViewIds.IDListSelectAssetCheckpoint)
        checkpointList.layoutManager =
            LinearLayoutManager(checkpointList.context)
        val dividerBuilder: DividerDecoration.Builder =
            DividerDecoration.Builder(checkpointList.context)
                .colorResId(android.R.color.darker_gray)
                .sizeResId(R.dimen.task_list_divider)
                .positionInsideItem(true)
        dividerBuilder.showLastDivider()
        checkpointList.addItemDecoration(dividerBuilder.build())
    }

    private fun loadCheckpoints() {
        // Three cases. With modified set, the current list is kept. For a stored route, the list
        // is fetched by checkpoint_ids and replaces the local one. For a new route with no
        // checkpoints, two default ones are created and marked unsaved.
        val entry = taskEntry as? RouteStartEndTaskEntry ?: return
        if (modified) {
            loadTrackerData()
        } else if (taskId != 0) {
            api.execute(
                CheckpointListRequest(
                    entry.checkpoint_ids,
                    api.getHash()
                ),
                object : ApiCallback<CheckpointListResponse>(this) {
                    override fun onSuccess(res: CheckpointListResponse) {
                        checkpoints.clear()
                        // Throws if the response carries no list.
                        checkpoints.addAll(res.list!!)
                        loadTrackerData()
                    }

                    override fun onRequestFailure() {
                        Toast.makeText(this@RouteDetailsActivity, R.string.error_unexpected_error, Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    }
                })
        } else if (checkpoints.isEmpty()) {
            // a new route starts with two checkpoints
            addNewCheckpoint()
            addNewCheckpoint()
            modified = true
            loadTrackerData()
        }
    }

    private fun loadFormTemplates() {
        api.execute(
            FormTemplateListRequest(api.getHash()),
            object : ApiCallback<FormTemplateListResponse>(this) {
                override fun onSuccess(res: FormTemplateListResponse) {
                    // The existing list instance is reused on repeated loads. If the response has
                    // no list, templates stay empty and loadCheckpoints is not called from this
                    // handler.
                    if (formTemplates == null) {
                        formTemplates = ArrayList<FormTemplate>()
                    } else {
                        formTemplates!!.clear()
                    }
                    val list = res.list
                    if (list != null) {
                        formTemplates!!.addAll(list)
                        if (taskEntry != null) {
                            loadCheckpoints()
                        }
                    }
                }

                override fun onRequestFailure() {
                    // Failure still leaves a non-null empty list, so loading goes on without
                    // templates and onLoadComplete is not blocked.
                    if (formTemplates == null) {
                        formTemplates = ArrayList<FormTemplate>()
                    }
                    if (taskEntry != null) {
                        loadCheckpoints()
                    }
                }
            })
    }

    private fun drawRouteOnMap() {
        // Only checkpoints with a location count. Fewer than two of them skips the request and
        // redraws with the previous routeResponse.
        val points: MutableList<LatLng> = ArrayList<LatLng>()
        for (entry in checkpoints) {
            val location = entry.location
            if (location != null) {
                points.add(
                    LatLng(
                        location.lat,
                        location.lng
                    )
                )
            }
        }
        // a route needs at least two located checkpoints
        if (points.size < 2) {
            refreshView()
        } else {
            // The first and last points become the endpoints and the rest become waypoints.
            // Example: four located points give start p0, end p3 and waypoints [p1, p2].
            val start = points[0]
            val end = points[points.size - 1]
            points.removeAt(0)
            points.removeAt(points.size - 1)
            // Falls back to osrm when the user has no provider set.
            val routeProvider = appData.userSettings.routeProvider ?: RouteProviderType.osrm
            val routeRequest =
                RouteGetRequest(
                    start,
                    end,
                    points,
                    routeProvider,
                    hash = api.getHash(),
                    appType = appType
                )
            api.execute(routeRequest, object : ApiCallback<RouteGetResponse>(this@RouteDetailsActivity) {
                override fun onSuccess(response: RouteGetResponse?) {
                    routeResponse = response
                    refreshView()
                }

                override fun handleError(error: ApiError?): Boolean {
                    return true // do not show error message
                }

                override fun onRequestFailure() {
                    // A failed route request still refreshes the view, so the checkpoints are
                    // shown without a new path.
                    refreshView()
                }
            })
        }
    }

    override fun loadTrackerData() {
        // The baseline is taken only once, so later reloads keep comparing against the first load
        // or the last save.
        if (savedTask == null) {
            val route = taskEntry as RouteStartEndTaskEntry
            savedTask = RouteStartEndTaskEntry(route)
        }
        if (savedCheckpoints == null) {
            savedCheckpoints = ArrayList(checkpoints)
        }
        super.loadTrackerData()
    }

    override fun reassignTask() {
        syncTaskLabel()
        // The employee picker opens directly only when nothing is unsaved and the route has an id
        // other than 0. A new, unsaved route always goes through the prompt.
        if (!hasUnsavedChanges()) {
            val entry = taskEntry
            if (entry == null || entry.id == null || entry.id != 0) {
                openEmployeeSelection()
                return
            }
        }
        showSaveChangesDialog({ _, _ ->
            saveRoute {
                // After a successful save the baseline is reset the same way as with the save
                // button, and then the picker opens.
                modified = false
                val route = taskEntry as RouteStartEndTaskEntry
                savedTask = RouteStartEndTaskEntry(route)
                savedCheckpoints = ArrayList(checkpoints)
                openEmployeeSelection()
            }
        }) { _, _ ->
            val entry = taskEntry
            // Declining to save is refused for a route whose id is still 0; the others continue to
            // the picker with their unsaved edits.
            if (entry != null && entry.id != null && entry.id == 0) {
                Toast.makeText(this, R.string.errorSaveTaskBeforeAssign, Toast.LENGTH_LONG).show()
            } else {
                openEmployeeSelection()
            }
        }
    }

    override fun onLoadComplete() {
        // Completion is passed on only once templates are loaded, or have failed, and at least one
        // checkpoint exists.
        if (formTemplates == null) {
            return
        }
        if (checkpoints.isEmpty()) {
            return
        }
        super.onLoadComplete()
    }

    override fun refreshContent() {
        val entry = taskEntry
        if (entry != null) {
            // adapter must already exist, because it is force-unwrapped into the render params.
            val params = FormRenderParams(
                map,
                employees,
                appData,
                arrayListOf(),
                SparseArray(),
                appType,
                routeResponse,
                canEditTask(),
                canReassignTask(),
                adapter!!
            )
            this.components = FormBuilder.build(
                entry,
                CustomizableEntityType.route,
                params,
                this
            )
            if (adapter != null) {
                adapter!!.submitList(components)
            }
        }
        val checkpointClickListener: CheckpointItemListener = createCheckpointClickListener()
        // Delete controls are enabled only for an editable route with more than two checkpoints,
        // matching the two-checkpoint floor in the delete listener.
        val canDelete = canEditTask() && checkpoints.size > 2

        checkpointAdapter =
            CheckpointAdapter(
                this,
                checkpoints,
                this, checkpointClickListener, canDelete
            )
        val list = findViewById<RecyclerView>(ViewIds.IDListSelectAssetCheckpoint)
        list.adapter = checkpointAdapter
        // Route map callbacks come to this activity; onLocationSelected and onLocationPicked
        // receive them.
        map.setListener(this)
        invalidateOptionsMenu()
    }

    override fun drawOnMap() {
        if (!map.isReady()) {
            return
        }
        if (mapOverlay != null) {
            mapOverlay!!.remove()
        }
        // Passes the route's path list when a route response exists, otherwise null, together with
        // the checkpoints, the area colour and the pin drawable.
        mapOverlay =
            map.addRoute(
                checkpoints,
                if (routeResponse == null) null else routeResponse?.list,
                ContextColors.getColor(this, R.color.task_area),
                DrawableLoader.getDrawable(resources, R.drawable.place_pin_new, theme)
            )
        scheduleOverlayRefresh()
    }

    override fun applyPreferences() {
        // Unlike refreshContent, this adapter's last argument is canEditTask() alone, without the
        // more-than-two-checkpoints check.
        checkpointAdapter =
            CheckpointAdapter(
                this,
                checkpoints,
                this,
                createCheckpointClickListener(),
                canEditTask()
            )

        // The save button and the add-checkpoint view are shown only for an editable route.
        findViewById<FloatingActionButton>(ViewIds.IDButtonSaveTask).visibility =
            if (canEditTask()) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.IDEmptyView).visibility =
            if (canEditTask()) View.VISIBLE else View.GONE

        drawRouteOnMap()
    }

    private fun openCheckpointDetails(position: Int) {
        val entry: TaskEntry = checkpointAdapter.getItem(position)
        // A checkpoint without an id cannot be opened, so nothing happens until it has one.
        if (entry.id == null) return
        val detailsIntent = Intent(this, CheckpointDetailsActivity::class.java)
        detailsIntent.putExtra("TASK_ID_PARAM", entry.id.toInt())
        // The whole list travels as JSON, together with the tapped position; the edited list comes
        // back through onActivityResult under request code 1000.
        detailsIntent.putExtra(
            "CHECKPOINT_LIST_EXTRAS",
            JsonHelper.objectMapper.writeValueAsString(checkpoints)
        )
        detailsIntent.putExtra("NEW_CHECKPOINT_ITEM_POSITION", position)
        startActivityForResult(detailsIntent, 1000)
    }
}
