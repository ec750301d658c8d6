/*
 * Lets the user view and edit a route task, made of an ordered list of checkpoints, together with
 * its form fields, map preview and save, assign and back-navigation flows. Loading runs two
 * requests side by side, the form templates and the route entry, and whichever finishes second
 * calls loadCheckpoints, which fills the checkpoint list and calls onEntryBound. The checkpoint
 * list is shared by the adapter, the map overlay, the routing request and the save requests. A
 * baseline copy of the entry and the checkpoint list, together with the checkpointsReady flag,
 * decides whether unsaved changes exist.
 */
package com.elralix.android.client.app.task

import shared.AppDialog
import shared.ComponentFactory
import shared.ComponentParams
import shared.ContextHelper
import shared.FormComponent
import shared.Json
import shared.ListDivider
import shared.OnItemClickListener
import shared.ResourcesHelper
import shared.RouteOverlay
import shared.ValidatableComponent

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elralix.android.client.app.api.ApiCallback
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

class RouteDetailsActivity : TaskDetailsActivity(), OnItemClickListener {

    /**
     * Ordered route stops; index 0 is the start and the last index is the end. The list is mutated
     * in place, so adapters built over it see every change.
     */
    private val checkpoints = ArrayList<TaskEntry>()
    private var routeOverlay: RouteOverlay? = null
    /**
     * Rebuilt by refreshViews and buildComponents; openCheckpointEditor reads checkpoints through
     * whichever instance was built last.
     */
    private lateinit var checkpointAdapter: CheckpointAdapter
    /**
     * Last routing result; it stays null until a routing request succeeds and is fed to both the
     * form components and the map overlay.
     */
    private var routeResponse: RouteGetResponse? = null
    /**
     * True when the in-memory checkpoint list is authoritative (restored, seeded or edited
     * locally). loadData and loadCheckpoints then skip the server fetch, and hasUnsavedChanges
     * treats true as dirty.
     */
    private var checkpointsReady = false
    /**
     * Null means the templates have not arrived yet; checkReady waits on it, and a failed load
     * sets it to an empty list so loading can still finish.
     */
    private var formTemplates: MutableList<FormTemplate>? = null

    /**
     * Components from the last buildComponents call; syncLabelFromComponents does nothing while
     * this is null.
     */
    private var components: List<FormComponent>? = null
    /**
     * Baseline for change detection; set once in onEntryBound and again after each successful
     * save, and cleared on the 999 result.
     */
    private var savedRouteEntry: RouteStartEndTaskEntry? = null
    private var savedCheckpoints: List<TaskEntry>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskRouteViewHackHelper()
        setupCheckpointList()
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            syncLabelFromComponents()
            saveChanges {
                Toast.makeText(
                    this,
                    R.string.taskSavedSuccessfully,
                    Toast.LENGTH_SHORT
                ).show()
                // Resets the baselines to the state just saved and clears the dirty flag, so
                // hasUnsavedChanges returns false until the next edit.
                savedRouteEntry = RouteStartEndTaskEntry(getTaskEntry() as RouteStartEndTaskEntry)
                savedCheckpoints = ArrayList(checkpoints)
                checkpointsReady = false
            }
        }
        findViewById<TextView>(R.id.addCheckpointButton).setOnClickListener {
            if (canEdit()) {
                // The new checkpoint is appended, so the returned index is the last one;
                // components are rebuilt so canEdit and the adapter account for it.
                val index = addNewCheckpoint()
                buildComponents()

                checkpointsReady = true
                openCheckpointEditor(index)
            }
        }

        // A restored entry marks the list authoritative, so loadData will not fetch the server
        // copy over unsaved local edits.
        savedInstanceState?.getParcelable<RouteStartEndTaskEntry?>("TASK_SAVED_STATE")
            ?.let {
                setTaskEntry(it)
                checkpointsReady = true
            }

        savedInstanceState?.getParcelableArrayList<TaskEntry>("SAVED_CHECKPOINT_LIST")
            ?.let { checkpoints.addAll(it) }
    }

    override fun refreshViews() {
        // This adapter is not attached to the RecyclerView here; buildComponents assigns the one
        // the list actually shows.
        checkpointAdapter = CheckpointAdapter(
            this, checkpoints,
            this, createCheckpointRemoveListener(), canEdit()
        )

        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.visibility = if (canEdit()) View.VISIBLE else View.GONE

        val addCheckpointButton: TextView = findViewById(R.id.addCheckpointButton)
        addCheckpointButton.visibility = if (canEdit()) View.VISIBLE else View.GONE

        // Requests a route for the current checkpoints; the result arrives asynchronously through
        // onRouteLoaded.
        loadRoute()
    }

    override fun onMapTap(location: LatLng) {}
    override fun onMapLongPress(location: LatLng) {}

    override fun onSaveInstanceState(outState: Bundle) {
        syncLabelFromComponents()
        // State is written only when there are unsaved changes, under the same keys onCreate reads
        // back.
        if (hasUnsavedChanges()) {
            outState.putParcelable("TASK_SAVED_STATE", getTaskEntry())
            outState.putParcelableArrayList(
                "SAVED_CHECKPOINT_LIST", checkpoints as ArrayList<TaskEntry>
            )
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Dirty when the local list is flagged authoritative, when the entry differs from the baseline
     * entry, or when the checkpoint list differs from the baseline list. If savedCheckpoints is
     * still null, any list compares unequal, which also counts as dirty.
     */
    private fun hasUnsavedChanges(): Boolean = when {
        checkpointsReady -> true
        savedRouteEntry != null && savedRouteEntry != getTaskEntry() as TaskEntry -> true
        else -> savedCheckpoints != checkpoints
    }

    // Copies the edited "label" value from the form components into the task entry
    private fun syncLabelFromComponents() {
        val components = components ?: return
        val entry = getTaskEntry() ?: return
        for (component in components) {
            // Writes only when the adapter's values actually hold a "label" key; a value that is
            // not a String sets the label to null.
            if (component.getKey() == "label"
                && getComponentAdapter()?.getValues()?.containsKey(component.getKey()) == true
            ) {
                entry.label = getComponentAdapter()?.getValues()?.get("label") as? String
            }
        }
    }

    override fun canEdit(): Boolean {
        if (!super.canEdit()) {
            return false
        }
        // The route is editable only if the parent allows it and every checkpoint can be edited;
        // with no checkpoints the parent's answer stands.
        for (checkpoint in checkpoints) {
            if (!checkpoint.canBeEdit()) {
                return false
            }
        }
        return true
    }

    override fun canReassign(): Boolean {
        if (!super.canReassign()) {
            return false
        }
        // Same rule as canEdit: one checkpoint that cannot be reassigned blocks reassigning the
        // whole route.
        for (checkpoint in checkpoints) {
            if (!checkpoint.canBeReassigned()) {
                return false
            }
        }
        return true
    }

    protected fun saveChanges(callback: (() -> Unit)?) {
        val adapter = getComponentAdapter()
        var componentWithErrors = false
        if (adapter != null) {
            for (component in adapter.currentList) {
                if (component is ValidatableComponent && component.hasError()) {
                    componentWithErrors = true
                }
            }
        }
        // i is incremented before the checks, so checkpoints[i] is the next checkpoint. With 3
        // checkpoints, checkpoint 0's from is checked against checkpoint 1's to, then checkpoint
        // 1's against checkpoint 2's, and the last one is skipped because i equals size.
        var i = 0
        for (checkpoint in checkpoints) {
            i++
            if (checkpoint.location == null) {
                componentWithErrors = true
            }
            if (i < checkpoints.size && checkpoint.from.isAfter(checkpoints[i].to)) {
                componentWithErrors = true
            }
        }

        if (componentWithErrors) {
            Toast.makeText(this, R.string.correctErrors, Toast.LENGTH_LONG).show()
            // Redraws the form so its components can show their error states; nothing is sent
            // while any error remains.
            adapter?.notifyDataSetChanged()
            return
        }

        showProgress(true, R.string.savingChanges)

        syncLabelFromComponents()

        getTaskEntry()?.let { entry ->
            val routeEntry = entry as RouteStartEndTaskEntry
            // The id list is cleared before sending; the server's reply supplies the new ids
            // below.
            routeEntry.checkpoint_ids?.clear()

            for (task in checkpoints) {
                task.formTemplateId = task.form?.templateId
                // An id of 0 is sent as null so the server treats the checkpoint as new.
                if (task.id == 0) {
                    task.id = null
                }
            }

            // Only an id of exactly 0 is routed to createRoute; null or any other id goes through
            // the update request.
            if (entry.id == null || entry.id != 0) {
                getApi().execute(
                    RouteUpdateRequest(
                        routeEntry, checkpoints, getApi().getSession(), getRequestOptions()
                    ),
                    object : ApiCallback<RouteUpdateResponse>(this) {
                        override fun onRequestFinish() {
                            hideProgress()
                        }

                        override fun onSuccess(res: RouteUpdateResponse?) {
                            setResult(888)

                            res?.result?.let {
                                routeEntry.checkpoint_ids =
                                    it.checkpoint_ids

                                // Only checkpoints that went out without an id take the returned
                                // id at the same position in checkpoint_ids.
                                checkpoints.forEachIndexed { i, checkpoint ->
                                    if (checkpoint.id == null) {
                                        checkpoint.id =
                                            it.checkpoint_ids[i]
                                    }
                                }
                            }

                            callback?.invoke()
                        }
                    }
                )
            } else {
                createRoute(routeEntry, callback)
            }
        }
    }

    override fun onAssignPressed() {
        syncLabelFromComponents()

        // The null-safe let yields null when there is no entry, and "!= false" counts that as
        // true. Assignment opens directly only when nothing is unsaved and the route id is not 0.
        if (!hasUnsavedChanges() && getTaskEntry()?.let { it.id == null || it.id != 0 } != false) {
            showAssignDialog()
        } else {
            showSaveChangesDialog(
                { _, _ ->
                    saveChanges {
                        checkpointsReady = false
                        // Same baseline reset as the save button, done before assigning so the
                        // state after assignment starts clean.
                        savedRouteEntry = RouteStartEndTaskEntry(getTaskEntry() as RouteStartEndTaskEntry)
                        savedCheckpoints = ArrayList(checkpoints)
                        showAssignDialog()
                    }
                },
                { _, _ ->
                    if (getTaskEntry()?.let { it.id == null || it.id != 0 } != false) {
                        showAssignDialog()
                    } else {
                        Toast.makeText(
                            this, R.string.errorSaveTaskBeforeAssign,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
        }
    }

    override fun onBackPressed() {
        syncLabelFromComponents()

        // A read-only route never shows the save prompt, even when the dirty check is true.
        if (hasUnsavedChanges() && canEdit()) {
            showSaveChangesDialog(
                { _, _ ->
                    saveChanges {
                        Toast.makeText(
                            this, R.string.taskSavedSuccessfully,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Leaves the screen only after the save succeeds; a validation error keeps
                        // the user here.
                        super.onBackPressed()
                    }
                },
                { _, _ -> super.onBackPressed() }
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun checkReady() {
        // Parent readiness is deferred until the templates have loaded and the checkpoint list has
        // at least one entry.
        if (formTemplates == null) {
            return
        }

        if (checkpoints.isEmpty()) {
            return
        }

        super.checkReady()
    }

    override fun loadData() {
        // Templates are always requested, even when the local list is authoritative, because their
        // callback is what finally calls loadCheckpoints.
        loadFormTemplates()
        if (checkpointsReady) {
            return
        }

        if (getTaskId() != 0) {
            getApi().execute(
                RouteReadRequest(getTaskId(), getApi().getSession()),
                object : ApiCallback<RouteReadResponse>(this) {
                    override fun onSuccess(res: RouteReadResponse) {
                        setTaskEntry(res.value)

                        // If the templates are not loaded yet, their callback will start
                        // loadCheckpoints instead; this check keeps the two requests from
                        // depending on which one finishes first.
                        if (formTemplates != null) {
                            loadCheckpoints()
                        }
                    }

                    override fun onRequestFailure() {
                        Toast.makeText(
                            this@RouteDetailsActivity,
                            R.string.error_unexpected_error,
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
            )
        } else {
            // Task id 0 means a new route: a fresh entry is created locally instead of being read
            // from the server.
            setTaskEntry(RouteStartEndTaskEntry.createNewTaskEntry(this))

            if (formTemplates != null) {
                loadCheckpoints()
            }
        }
    }

    override fun buildComponents() {
        getTaskEntry()?.let { entry ->
            val components = ComponentFactory.create(
                entry,
                CustomizableEntityType.route,
                ComponentParams(
                    getTaskMap(),
                    getEmployees(),
                    getAppSettings(),
                    ArrayList(),
                    SparseArray(),
                    getAppComponent().appConfig.getAppType(),
                    routeResponse,
                    canEdit(),
                    canReassign(),
                    getComponentAdapter()!!
                ),
                this
            )

            this.components = components

            getComponentAdapter()?.submitList(components)
        }

        // Checkpoint removal is enabled only for an editable route with more than two checkpoints,
        // matching the removal listener's own limit.
        checkpointAdapter = CheckpointAdapter(
            this, checkpoints,
            this, createCheckpointRemoveListener(), canEdit() && checkpoints.size > 2
        )
        val checkpointList: RecyclerView = findViewById(R.id.checkpointList)
        checkpointList.adapter = checkpointAdapter

        getTaskMap().setMapListener(this@RouteDetailsActivity)
        invalidateOptionsMenu()
    }

    override fun onEntryBound() {
        // Baselines are set only on the first bind, so later binds after edits do not hide
        // changes.
        if (null == savedRouteEntry) {
            savedRouteEntry = RouteStartEndTaskEntry(
                super.getTaskEntry() as RouteStartEndTaskEntry
            )
        }

        if (null == savedCheckpoints) {
            savedCheckpoints = ArrayList(checkpoints)
        }

        super.onEntryBound()
    }
    
    override fun updateMapMarker() {
        // Drawing is skipped until the map is ready; the old overlay is removed first so only one
        // route is shown at a time.
        if (!getTaskMap().isReady()) {
            return
        }
        run {
            routeOverlay?.remove()
        }
        // Draws checkpoint pins and, if a routing result exists, its path; with no routeResponse
        // only the checkpoints are passed.
        routeOverlay = getTaskMap().drawRoute(
            checkpoints, routeResponse?.list,
            ContextHelper.getColor(this, R.color.task_area),
            ResourcesHelper.getDrawable(resources, R.drawable.place_pin_new, theme)
        )

        schedulePreviewUpdate()
    }

    private fun schedulePreviewUpdate() {
        if (routeOverlay == null) {
            return
        }

        if (!getTaskMap().isReady()) {
            return
        }

        // Zooming is posted to run after the current layout pass. Both the overlay and map
        // readiness are checked again, since either may change before the posted code runs.
        rootView().post {
            routeOverlay?.let {
                if (getTaskMap().isReady()) {
                    getTaskMap().zoomTo(it)
                }
            }
        }
    }

    private fun createCheckpointRemoveListener() = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A route keeps at least its start and end checkpoints
            if (checkpoints.size == 2) return

            AppDialog.Builder(this@RouteDetailsActivity).apply {
                content(R.string.deleteCheckpoint)
                positiveText(R.string.delete_tracker_positive_button)
                negativeText(android.R.string.cancel)
                onPositive { dialog, _ ->
                    checkpoints.removeAt(position)
                    // Removing a checkpoint marks the list dirty and requests a new route for the
                    // remaining points.
                    checkpointsReady = true
                    setHasChanges(true)
                    loadRoute()
                    dialog.dismiss()
                }
                onNegative { dialog, _ -> dialog.dismiss() }
            }.show()
        }
    }

    private fun loadFormTemplates() {
        getApi().execute(
            FormTemplateListRequest(getApi().getSession()),
            object : ApiCallback<FormTemplateListResponse>(this) {
                override fun onSuccess(res: FormTemplateListResponse) {
                    // Reuses the existing list object on reload, so references to it held
                    // elsewhere stay valid.
                    if (formTemplates == null) {
                        formTemplates = ArrayList()
                    } else {
                        formTemplates!!.clear()
                    }

                    res.list?.apply {
                        formTemplates!!.addAll(this)
                    }

                    // If the entry is already set, the route read finished first, so loading
                    // continues from here.
                    if (getTaskEntry() != null) loadCheckpoints()
                }

                override fun onRequestFailure() {
                    // Failure still produces an empty, non-null list so checkReady and checkpoint
                    // loading are not blocked.
                    if (formTemplates == null) formTemplates = ArrayList()
                    if (getTaskEntry() != null) loadCheckpoints()
                }
            }
        )
    }

    private fun loadCheckpoints() {
        // Only route entries get checkpoints; any other entry type leaves this method without
        // effect.
        getTaskEntry()?.let { it as? RouteStartEndTaskEntry }?.let { entry ->
            if (checkpointsReady) {
                onEntryBound()
                return
            }

            if (getTaskId() != 0) {
                getApi().execute(
                    CheckpointListRequest(
                        entry.checkpoint_ids, getApi().getSession()
                    ),
                    object : ApiCallback<CheckpointListResponse>(this) {
                        override fun onSuccess(res: CheckpointListResponse) {
                            checkpoints.clear()
                            // Replaces the local list with the server copy in the order the
                            // request's checkpoint_ids gave.
                            checkpoints.addAll(res.list!!)

                            onEntryBound()
                        }

                        override fun onRequestFailure() {
                            Toast.makeText(
                                this@RouteDetailsActivity,
                                R.string.error_unexpected_error,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                )
            } else if (checkpoints.isEmpty()) {
                // A new route starts with a start and an end checkpoint
                addNewCheckpoint()
                addNewCheckpoint()
                checkpointsReady = true
                onEntryBound()
            }
        }
    }

    private fun addNewCheckpoint(): Int {
        var defaultForm: Form? = null
        // The default form comes from the templates flagged default; if several are flagged, the
        // last one wins.
        formTemplates?.forEach {
            if (it.default) defaultForm = Form(it.id)
        }

        // The name is numbered from the new size: with 2 existing checkpoints it ends in " 3". The
        // tracker and status come from the route entry.
        checkpoints.add(
            RouteStartEndTaskEntry.createNewCheckpoint(
                this.getString(R.string.newTask) + " " + (checkpoints.size + 1),
                defaultForm,
                getTaskEntry()?.trackerId,
                getTaskEntry()?.status
            )
        )
        return checkpoints.lastIndex
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_route_details
    }

    private fun createRoute(
        routeEntry: RouteStartEndTaskEntry,
        callback: (() -> Unit)?
    ) {
        getApi().execute(
            RouteCreateRequest(
                routeEntry, checkpoints, getApi().getSession(), getRequestOptions()
            ),
            object : ApiCallback<RouteUpdateResponse>(this) {
                override fun onRequestFinish() {
                    hideProgress()
                }

                override fun onSuccess(res: RouteUpdateResponse?) {
                    // Result code 888 is set for the caller on success; the 999 branch of
                    // onActivityResult checks the same value.
                    setResult(888)
                    Toast.makeText(
                        this@RouteDetailsActivity,
                        R.string.taskSavedSuccessfully,
                        Toast.LENGTH_LONG
                    ).show()

                    res?.result?.let {
                        // The new server id replaces id 0, so later saves take the update path.
                        setTaskId(it.id)
                        getTaskEntry()?.let { entry ->
                            entry.id = it.id
                        }
                        (getTaskEntry() as RouteStartEndTaskEntry).checkpoint_ids = it.checkpoint_ids

                        // Every checkpoint takes the returned id at its position, so the reply's
                        // id list is matched to the local list by index.
                        checkpoints.forEachIndexed { i, checkpoint -> checkpoint.id = it.checkpoint_ids[i] }
                    }

                    callback?.invoke()
                }
            }
        )
    }

    private fun loadRoute() {
        val locationList = ArrayList<LatLng>()
        // Only checkpoints with a location take part in routing; ones without a location are
        // skipped.
        for (checkpoint in checkpoints) {
            checkpoint.location?.run {
                locationList.add(LatLng(checkpoint.location!!.lat, checkpoint.location!!.lng))
            }
        }

        // With fewer than two located points no request is sent, and onRouteLoaded is called so
        // loading still finishes.
        if (locationList.size < 2) {
            onRouteLoaded()
            return
        }

        val start = locationList[0]
        val end = locationList[locationList.size - 1]

        // The remaining points are the intermediate waypoints
        locationList.removeAt(0)
        // With located points A, B, C and D, the start is A, the end is D, and B and C remain as
        // waypoints.
        locationList.removeAt(locationList.size - 1)

        getApi().execute(
            RouteGetRequest(
                start, end, locationList,
                getAppSettings().getMapSettings().routeProvider ?: RouteProviderType.osrm,
                0, getApi().getSession(), getRequestOptions()
            ),
            object : ApiCallback<RouteGetResponse>(this) {
                override fun onSuccess(res: RouteGetResponse?) {
                    routeResponse = res
                    onRouteLoaded()
                }

                // Failure leaves routeResponse at its previous value but still calls
                // onRouteLoaded.
                override fun onRequestFailure() {
                    onRouteLoaded()
                }

                override fun handleError(error: ApiError?): Boolean {
                    return true
                }
            }
        )
    }

    private fun openCheckpointEditor(index: Int) {
        val checkpoint = checkpointAdapter.getCheckpoint(index)
        // A checkpoint with no id does not open the editor.
        checkpoint.id?.let {
            val intent = Intent(this, CheckpointDetailsActivity::class.java)
            intent.putExtra("TASK_ID_PARAM", checkpoint.id!!)
            // The whole checkpoint list goes to the editor as JSON, together with the selected
            // position.
            intent.putExtra("CHECKPOINT_LIST_EXTRAS", Json.mapper.writeValueAsString(checkpoints))
            intent.putExtra("NEW_CHECKPOINT_ITEM_POSITION", index)
            startActivityForResult(intent, 1000)
        }
    }

    override fun onItemClick(view: View, position: Int) {
        openCheckpointEditor(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1000 with result code 1001 means the editor returned an edited list.
        if (requestCode == 1000 && resultCode == 1001) {
            // The checkpoint editor returns the whole edited checkpoint list as JSON
            data?.let {
                val extras = data.extras
                val checkpointsStr = extras?.get("CHECKPOINT_LIST_EXTRAS") as? String
                val list: ArrayList<TaskEntry>? = Json.mapper.readValue(
                    checkpointsStr,
                    object : TypeReference<ArrayList<TaskEntry>>() {}
                )

                // The returned list replaces the local one and marks it dirty. A route is
                // requested only when routing is enabled in the app settings.
                if (null != list) {
                    checkpoints.clear()
                    checkpoints.addAll(list)
                    checkpointsReady = true
                    setHasChanges(true)
                    if (getAppSettings().isRoutingEnabled()) {
                        loadRoute()
                    }
                }
            }
        } else if (requestCode == 999
            && resultCode == 888
        ) {
            // Drops the entry, the checkpoints and both baselines. checkpointsReady is false, so a
            // later loadData reads the route from the server again instead of returning early.
            setTaskEntry(null)
            savedRouteEntry = null
            checkpoints.clear()
            savedCheckpoints = null
            checkpointsReady = false
            setResult(888)
        } else {
            // Other request and result codes are passed to the parent.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupCheckpointList() {
        val checkpointList: RecyclerView = findViewById(R.id.checkpointList)
        // The list is laid out vertically; the divider is drawn inside each item, including after
        // the last one.
        checkpointList.layoutManager = LinearLayoutManager(checkpointList.context)

        val dividerItemDecoration = ListDivider.Builder(checkpointList.context)
        dividerItemDecoration.color(android.R.color.darker_gray)
        dividerItemDecoration.size(R.dimen.task_list_divider)
        dividerItemDecoration.positionInsideItem(true)
        dividerItemDecoration.showLastDivider()
        checkpointList.addItemDecoration(dividerItemDecoration.build())
    }
}
