/*
 * Shows one task, lets the user edit it and saves it through the API. Form templates, tags and,
 * for a nonzero task id, the task itself load in parallel callbacks that can finish in any order.
 * Each callback binds the entry only when the other data it needs has already arrived, and
 * checkReady holds back the base class until both lookup lists exist. Field edits sit in the
 * fields adapter until collectComponentValues copies them into the TaskEntry, so every save,
 * back-press and state-save calls it first. Unsaved work is detected from the hasChanges flag or
 * by comparing the entry with the snapshot taken on first bind, and an id of 0 marks a task that
 * must be created rather than updated.
 */
package com.elralix.android.client.app.task

import shared.ActionDialog
import shared.EntityField
import shared.EntityFields
import shared.FieldsConfig
import shared.Geocoding
import shared.ResourceColors
import shared.ValidatedField
import shared.VectorIcons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.ApiRequest
import com.elralix.android.client.app.api.geocoder.GeocoderRequest
import com.elralix.android.client.app.api.geocoder.GeocoderResponse
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tag.TagListRequest
import com.elralix.android.client.app.api.tag.TagListResponse
import com.elralix.android.client.app.api.task.TaskCreateRequest
import com.elralix.android.client.app.api.task.TaskCreateResponse
import com.elralix.android.client.app.api.task.TaskReadRequest
import com.elralix.android.client.app.api.task.TaskReadResponse
import com.elralix.android.client.app.api.task.TaskUpdateRequest
import com.elralix.android.client.app.api.task.form.FormTemplateListRequest
import com.elralix.android.client.app.api.task.form.FormTemplateListResponse
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.android.client.app.entity.custom.CustomizableEntityType
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskLocation
import com.elralix.android.client.app.entity.task.form.Form
import com.elralix.android.client.app.entity.task.form.FormTemplate
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.android.commons.map.MapArea
import com.elralix.xgps.client.app.R

import kotlinx.android.synthetic.main.activity_task_details.*

import org.joda.time.DateTime

/**
 * Open so subclasses can change map handling, the read request and saving; most lifecycle and
 * loading hooks override BaseTaskDetailsActivity.
 */
open class TaskDetailsActivity : BaseTaskDetailsActivity() {

    /**
     * Set when the entry was restored from saved state, filled from the 111/77 result, or given a
     * map location. Cleared after saving on the assign path and on the 999/888 result.
     */
    var hasChanges: Boolean = false
    private lateinit var components: List<EntityField>
    /**
     * Null until the first bind. It is reset to null on the 999/888 result so the next bind takes
     * a fresh snapshot.
     */
    private var originalEntry: TaskEntry? = null
    open var mapLayer: MapArea? = null
    /**
     * Null means the tag request has not returned yet. An error leaves an empty array instead, so
     * readiness checks are not blocked forever.
     */
    protected var tagArray: SparseArray<TagEntity>? = null
    /**
     * Stays null until the template list arrives. checkReady waits on it, and buildComponents
     * dereferences it with !!.
     */
    private var formTemplates: ArrayList<FormTemplate>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_task_details
    }

    override fun refreshViews() {
        updateFab()
    }

    /**
     * The snapshot is only taken when none exists, so later rebinds from the other loaders keep
     * comparing against the entry as first shown.
     */
    override fun onEntryBound() {
        // Keep a copy of the entry as first shown to detect unsaved edits later
        if (originalEntry == null)
            originalEntry = TaskEntry(getTaskEntry())
        super.onEntryBound()
    }

    /**
     * Templates and tags are always requested. The task is read only for an existing id and only
     * when there are no unsaved changes, so an entry restored from saved state (which sets
     * hasChanges) is not replaced by the server copy.
     */
    override fun loadData() {
        loadFormTemplates()
        if (getTaskId() != 0 && !hasUnsavedChanges())
            loadTask()
        loadTags()
    }

    protected open fun loadTask() {
        showLoading(true)
        // Shows the loading state until the read returns. On success, binding is deferred to the
        // tags callback if tags have not arrived yet.
        this.getApiClient().execute(this.createReadRequest(), object : ApiCallback<TaskReadResponse>(this@TaskDetailsActivity) {
            override fun onSuccess(res: TaskReadResponse) {
                this@TaskDetailsActivity.setTaskEntry(res.value)
                val entry: TaskEntry? = this@TaskDetailsActivity.getTaskEntry()
                if (entry != null) {
                    // Copies the template id of an attached form into formTemplateId, so the entry
                    // carries it even when the server only filled the form.
                    val form = entry.form
                    if (form != null)
                        entry.formTemplateId = form.templateId
                }
                if (this@TaskDetailsActivity.tagArray != null)
                    this@TaskDetailsActivity.onEntryBound()
            }

            // A task that cannot be read cannot be edited, so the screen reports the error and
            // closes.
            override fun onRequestFailure() {
                Toast.makeText(this@TaskDetailsActivity, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
                this@TaskDetailsActivity.finish()
            }
        })
    }

    protected fun loadTags() {
        // Builds an id-to-tag map. Binding happens here only if the task read or new-entry
        // creation has already set the entry; otherwise that path binds.
        this.getApiClient().execute(TagListRequest(this.getApiClient().getSessionHash()), object : ApiCallback<TagListResponse>(this@TaskDetailsActivity) {
            override fun onSuccess(res: TagListResponse) {
                this@TaskDetailsActivity.tagArray = SparseArray()
                val tags: SparseArray<TagEntity>? = this@TaskDetailsActivity.tagArray
                if (tags != null) {
                    tags.clear()
                    for (tag in res.list!!) {
                        tags.put(tag.id, tag)
                    }
                }
                if (this@TaskDetailsActivity.getTaskEntry() != null)
                    this@TaskDetailsActivity.onEntryBound()
            }

            // Uses an empty tag map on error so the screen can still become ready, then lets the
            // default handling report the error.
            override fun handleError(error: ApiError): Boolean {
                this@TaskDetailsActivity.tagArray = SparseArray()
                if (this@TaskDetailsActivity.getTaskEntry() != null)
                    this@TaskDetailsActivity.onEntryBound()
                return super.handleError(error)
            }
        })
    }


    protected fun loadFormTemplates() {
        // Refills the template list in place. When the response has no list, the field stays an
        // empty non-null list and no binding is triggered from here.
        this.getApiClient().execute(FormTemplateListRequest(this.getApiClient().getSessionHash()), object : ApiCallback<FormTemplateListResponse>(this@TaskDetailsActivity) {
            override fun onSuccess(res: FormTemplateListResponse) {
                if (formTemplates == null)
                    formTemplates = ArrayList()
                else
                    formTemplates!!.clear()

                val list = res.list
                if (list != null) {
                    formTemplates!!.addAll(list)
                    // A task id of 0 means a new task. It can only be built once templates are
                    // known, because the default template decides its form.
                    if (this@TaskDetailsActivity.getTaskId() == 0) {
                        this@TaskDetailsActivity.createNewEntry()
                        if (this@TaskDetailsActivity.tagArray != null)
                            this@TaskDetailsActivity.onEntryBound()
                    } else
                        this@TaskDetailsActivity.checkReady()
                }
            }
        })
    }

    /**
     * Both lookup lists must be present before the base class may proceed. Whichever loader
     * arrives last gets through.
     */
    override fun checkReady() {
        if (tagArray == null) return
        if (formTemplates == null) return
        super.checkReady()
    }

    open fun updateMap() {
        updateMapMarker()
    }

    /**
     * Synchronized because both the create and save callbacks call this when their request
     * finishes; the coordinator layout is revealed before the base class shows the rest.
     */
    @Synchronized
    override fun showContent() {
        findViewById<View>(R.id.coordinator).visibility = View.VISIBLE
        super.showContent()
    }

    /**
     * Does nothing if an entry already exists, for example one restored from saved state. The loop
     * does not stop at the first match, so the last default template wins: with A and B both
     * default, the new form uses B's id.
     */
    fun createNewEntry() {
        if (getTaskEntry() != null) return
        var form: Form? = null
        val templates = formTemplates
        if (templates != null) {
            for (template in templates) {
                if (template.default)
                    form = Form(template.id)
            }
        }
        setTaskEntry(TaskEntry.createTaskEntry(this.getString(R.string.newTask), form))
    }

    /**
     * Uses !! on formTemplates, tagArray and the fields adapter, so it must only run after both
     * loaders have filled their lists. The built list is kept in components so
     * collectComponentValues can walk the same keys later.
     */
    override fun buildComponents() {
        val entry = getTaskEntry()
        if (entry != null) {
            val config = FieldsConfig(
                this.getMapView(),
                this.getEmployees(),
                this.getSettings(),
                formTemplates!!,
                tagArray!!,
                this.getAppContext().config.getAppType(),
                null,
                this.isEditable(),
                isAssignable(),
                getFieldsAdapter()!!
            )

            components = EntityFields.create(entry, CustomizableEntityType.task, config, this)
            getFieldsAdapter()?.submitList(components)
        }
    }

    /**
     * Removes the previous area before adding a new one, so at most one task area is on the map.
     * Nothing is drawn when the map is not ready or the entry has no location.
     */
    override fun updateMapMarker() {
        if (!getMapView().isReady()) return
        this.mapLayer?.remove()
        val entry = getTaskEntry()
        if (entry != null) {
            val location = entry.location
            if (location != null) {
                val map = this.getMapView()
                val icon = VectorIcons.create(this.resources, R.drawable.place_pin_new, this.theme)
                val color = ResourceColors.getColor(this, R.color.task_area)
                // The area is centred on the task location with its radius and labelled with the
                // task label; the camera focuses on it afterwards.
                mapLayer = map.addArea(location.lat, location.lng, location.radius, icon, color, getTaskEntry()!!.label, null)

                refreshMarkerPosition()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initViews()
        // The save button saves, confirms with a toast and closes the screen; saveTask calls the
        // lambda only after a successful request.
        fab.setOnClickListener {
            this@TaskDetailsActivity.saveTask {
                Toast.makeText(this@TaskDetailsActivity, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT).show()
                this@TaskDetailsActivity.finish()
            }
        }
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.isHideable = false
        // saveState stores an entry only when it has unsaved changes, so a restored entry is by
        // definition changed and the flag is set again.
        val savedEntry: TaskEntry? = savedInstanceState?.getParcelable("TASK_SAVED_STATE")
        if (savedEntry != null) {
            this.setTaskEntry(savedEntry)
            hasChanges = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Copies the time window, delay and duration values from the 111/77 result into the entry,
        // then refreshes the fields and marks the entry changed.
        if (requestCode == 111 && resultCode == 77) {
            if (data != null) {
                val extras = data.extras
                if (extras != null) {
                    this.getTaskEntry()?.from = extras.getSerializable("EXTRA_FROM") as DateTime
                    this.getTaskEntry()?.to = extras.getSerializable("EXTRA_TO") as DateTime
                    this.getTaskEntry()?.maxDelay = extras.getInt("EXTRA_DELAY")
                    this.getTaskEntry()?.minStayDuration = extras.getInt("EXTRA_MIN_STAY")
                    this.getTaskEntry()?.minArrivalDuration = extras.getInt("EXTRA_MIN_ARRIVAL")

                    this.getFieldsAdapter()?.notifyDataSetChanged()

                    this.hasChanges = true
                }
            }
        } else if (requestCode == 999 && resultCode == 888) {
            // For 999/888 the entry, snapshot and flag are all cleared, and 888 is passed on to
            // this screen's caller, the same code it sets after a successful save.
            this.setTaskEntry(null)
            this.originalEntry = null
            this.hasChanges = false
            this.setResult(888)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroy() {
        // Drops pending posts, such as the marker focus from refreshMarkerPosition, so they cannot
        // run against a destroyed screen.
        getUiHandler().removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        saveState(outState)
        super.onSaveInstanceState(outState)
    }

    open fun saveState(outState: Bundle) {
        // Field values are collected first so the unsaved check sees the latest edits rather than
        // stale entry values.
        collectComponentValues()
        if (hasUnsavedChanges()) {
            outState.putParcelable("TASK_SAVED_STATE", getTaskEntry())
        }
    }

    // Copies the values edited in the form fields back into the task entry
    protected fun collectComponentValues() {
        // components is lateinit; if buildComponents never ran there is nothing to collect.
        if (!this::components.isInitialized) return
        val entry = getTaskEntry()
        if (entry != null) {
            for (component in components) {
                val adapter = getFieldsAdapter()
                // Only keys the adapter reports a value for overwrite the entry; other entry
                // fields keep what they had.
                if (adapter != null && adapter.hasValue(component.key)) {
                    when (component.key) {
                        "description" -> {
                            entry.description = getFieldsAdapter()!!.getValues()[component.key] as? String
                        }

                        "orderId" -> {
                            entry.externalId = getFieldsAdapter()!!.getValues()[component.key] as? String
                        }

                        "form" -> {
                            // Picking no template removes the form. Picking the template the form
                            // already uses keeps the existing form object, and a different one
                            // replaces it with a new Form. With a form on template 5, choosing 5
                            // keeps it while choosing 7 replaces it.
                            val template = getFieldsAdapter()!!.getValues()[component.key] as? FormTemplate
                            if (template == null) {
                                entry.formTemplateId = null
                                entry.form = null
                            } else if (entry.form?.templateId != template.id) {
                                entry.formTemplateId = template.id
                                entry.form = Form(template.id)
                            }
                        }

                        "tags" -> {
                            // Non-Int elements are dropped, and a value that is not a list sets
                            // tags to null.
                            val value = getFieldsAdapter()!!.getValues()[component.key] as? List<*>
                            entry.tags = value?.filterIsInstance<Int>()
                        }

                        "label" -> {
                            entry.label = getFieldsAdapter()!!.getValues()[component.key] as? String
                        }
                    }
                }
            }
            // An emptied order-id field is stored as null rather than as an empty string.
            val externalId = entry.externalId
            if (externalId != null && externalId.length == 0) {
                entry.externalId = null
            }
        }
    }

    /**
     * For an existing task that already has a location, a plain tap is ignored. New tasks, and
     * tasks without a location, take the tapped point.
     */
    override fun onMapTap(latLng: LatLng?) {
        if (this.getTaskId() != 0) {
            val entry = getTaskEntry()
            if (entry?.location != null) return
        }

        this.beforeLocationChange()
        this.applyLatLng(latLng)
    }

    /**
     * Moving an existing location needs a long press, an existing id and an editable task.
     */
    override fun onMapLongPress(latLng: LatLng?) {
        if (this.getTaskId() != 0 && this.isEditable()) {
            val entry = getTaskEntry()
            if (entry?.location != null) {
                this.beforeLocationChange()
                this.applyLatLng(latLng)
            }
        }
    }

    open fun refreshMarkerPosition() {
        // The focus is posted to the UI handler; mapLayer is checked again inside because it can
        // change before the post runs.
        if (this.mapLayer == null) return
        if (!getMapView().isReady()) return
        getUiHandler().post {
            if (mapLayer != null) {
                getMapView().focusOn(mapLayer)
            }
        }
    }

    private fun applyLatLng(latLng: LatLng?) {
        // The flag is set before the null check, so even a tap with no coordinates counts as an
        // unsaved change.
        hasChanges = true
        if (latLng != null) {
            // A first location gets a default radius of 150 before the coordinates are filled in.
            if (getTaskEntry()?.location == null) {
                getTaskEntry()?.location = TaskLocation()
                getTaskEntry()?.location?.radius = 150
            }

            getTaskEntry()?.location?.lat = latLng.lat
            getTaskEntry()?.location?.lng = latLng.lng

            this.updateMap()
            // The coordinates are formatted to six decimals, for example 52.1234567, 4.5 gives
            // "52.123457 4.500000". With geocoding enabled the address comes from
            // GeocoderCallback, which uses the same format on failure.
            if (!Geocoding.isEnabled(this@TaskDetailsActivity.getSettings().getGeocoder())) {
                // Without geocoding the address shows the raw coordinates
                this@TaskDetailsActivity.getTaskEntry()?.location?.address = "%.6f %.6f".format(latLng.lat, latLng.lng)

                this@TaskDetailsActivity.getFieldsAdapter()?.notifyDataSetChanged()
            } else {
                this@TaskDetailsActivity.getApiClient().execute(
                    GeocoderRequest(null, this@TaskDetailsActivity.getApiClient().getSessionHash(), TrackerLocation(latLng.lat, latLng.lng)),
                    GeocoderCallback(latLng, this@TaskDetailsActivity, this@TaskDetailsActivity)
                )
            }
        }

    }


    override fun updateFab() {
        super.updateFab()

        // The save button is shown only while the task is editable.
        fab.visibility = if (this.isEditable()) View.VISIBLE else View.GONE

    }

    override fun onAssignPressed() {

        // Values are collected before the check so edits still sitting in the fields are counted.
        this.collectComponentValues()

        if (!this.hasUnsavedChanges()) {
            val id = this.getTaskEntry()?.id
            // Any id other than 0, including null, is treated as a task that exists on the server,
            // so assignment can open without saving.
            if (id == null || id != 0) {
                this@TaskDetailsActivity.openAssignment()
                return
            }
        }

        // Saving first resets the flag and snapshot so the saved entry counts as clean, then opens
        // assignment. Declining opens assignment only for a task that exists on the server; an id
        // of 0 gets a message that it must be saved first.
        this.showSaveDialog(ActionDialog.ButtonCallback { _, _ ->
            this@TaskDetailsActivity.saveTask {
                this@TaskDetailsActivity.hasChanges = false
                this@TaskDetailsActivity.originalEntry = TaskEntry(this@TaskDetailsActivity.getTaskEntry())
                this@TaskDetailsActivity.openAssignment()
            }
        }, ActionDialog.ButtonCallback { _, _ ->
            val id = this@TaskDetailsActivity.getTaskEntry()?.id
            if (id == null || id != 0) {
                this@TaskDetailsActivity.openAssignment()
            } else {
                Toast.makeText(this@TaskDetailsActivity, R.string.errorSaveTaskBeforeAssign, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onBackPressed() {
        this.collectComponentValues()

        // The save prompt appears only for unsaved changes on a task that canBeEdit allows.
        // Otherwise back behaves normally.
        if (this.hasUnsavedChanges()) {
            val entry: TaskEntry? = this.getTaskEntry()
            if (entry != null && entry.canBeEdit()) {
                this.showSaveDialog(ActionDialog.ButtonCallback { _, _ ->
                    this@TaskDetailsActivity.saveTask {
                        Toast
                            .makeText(this@TaskDetailsActivity, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT)
                            .show()
                        // superOnBackPressed skips this override, so leaving after the dialog does
                        // not show the prompt again.
                        this@TaskDetailsActivity.superOnBackPressed()
                    }
                }, ActionDialog.ButtonCallback { _, _ ->
                    this@TaskDetailsActivity.superOnBackPressed()
                })
                return
            }
        }

        super.onBackPressed()
    }

    protected open fun saveTask(onSaved: (() -> Unit)?) {
        // Validation runs before anything is sent; with errors the save stops and onSaved is never
        // called.
        if (!this.hasValidationErrors(true)) {
            showProgressDialog(true, R.string.savingChanges)
            this.collectComponentValues()
            val entry = getTaskEntry()
            if (entry != null) {
                val id = entry.id
                // An id of 0 goes to create, and any other id, including null, goes to update.
                if (id == null || id != 0) {
                    this.getApiClient().execute(TaskUpdateRequest(entry, this.getApiClient().getSessionHash(), getRequestOptions()), SaveCallback(this, this, onSaved))
                } else {
                    this.createTask(entry, onSaved)
                }

            }
        }
    }

    /**
     * Reports whether any ValidatedField in the adapter has an error. With showErrors it also
     * shows a toast and refreshes the list so the fields redraw their error state.
     */
    protected fun hasValidationErrors(showErrors: Boolean): Boolean {
        val adapter = this.getFieldsAdapter()

        var hasErrors = false
        if (adapter != null) {
            for (field in adapter.getFields()) {
                if (field is ValidatedField && field.hasError()) {
                    hasErrors = true
                }
            }

            if (hasErrors && showErrors) {
                Toast.makeText(this, R.string.correctErrors, Toast.LENGTH_LONG).show()
                adapter.notifyDataSetChanged()
            }
        }

        return hasErrors
    }

    private fun createTask(entry: TaskEntry, onSaved: (() -> Unit)?) {
        this.getApiClient().execute(TaskCreateRequest(entry, this.getApiClient().getSessionHash(), getRequestOptions()), object : ApiCallback<TaskCreateResponse>(this@TaskDetailsActivity) {
            // The new id is stored on both the activity and the entry, so a later save updates
            // this task instead of creating another.
            override fun onSuccess(response: TaskCreateResponse?) {
                this@TaskDetailsActivity.setResult(888)
                Toast.makeText(this@TaskDetailsActivity, R.string.taskSavedSuccessfully, Toast.LENGTH_LONG).show()
                if (response != null) {
                    this@TaskDetailsActivity.setTaskId(response.id)
                    val savedEntry: TaskEntry? = this@TaskDetailsActivity.getTaskEntry()
                    if (savedEntry != null) {
                        savedEntry.id = response.id
                    }
                }

                onSaved?.invoke()
            }

            // Restores the content shown in place of the progress dialog once the request ends.
            override fun onRequestFinish() {
                this@TaskDetailsActivity.showContent()
            }
        })
    }

    /**
     * Open so subclasses can read the task through a different request.
     */
    open fun createReadRequest(): ApiRequest<TaskReadResponse> {
        return TaskReadRequest(getTaskId(), getApiClient().getSessionHash())
    }

    // Unsaved when flagged explicitly or when the entry differs from the copy taken when it was first shown
    protected fun hasUnsavedChanges(): Boolean {
        if (hasChanges) return true
        val original = originalEntry
        // Before the first bind there is no snapshot, so only the flag counts.
        if (original != null) {
            return original != getTaskEntry()
        }
        return false
    }

    /**
     * Lets the dialog callbacks in onBackPressed reach the base back handling without going
     * through this override's prompt again.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Writes the looked-up address into whatever location the entry has when the response arrives.
     * If the entry or location is gone, only the field list is refreshed.
     */
    class GeocoderCallback(private val latLng: LatLng, activity: Activity, private val owner: TaskDetailsActivity)
        : ApiCallback<GeocoderResponse>(activity) {
        override fun onSuccess(response: GeocoderResponse?) {
            val entry: TaskEntry? = this.owner.getTaskEntry()
            if (entry != null) {
                val location: TaskLocation? = entry.location
                if (location != null)
                    location.address = response?.value
            }

            this.owner.getFieldsAdapter()?.notifyDataSetChanged()
        }

        override fun onRequestFailure() {
            val entry: TaskEntry? = this.owner.getTaskEntry()
            if (entry != null) {
                val location = entry.location
                if (location != null)
                    location.address = "%.6f %.6f".format(this.latLng.lat, this.latLng.lng)
            }

            this.owner.getFieldsAdapter()?.notifyDataSetChanged()
        }
    }

    /**
     * Sets result 888 and runs the caller's follow-up after an update succeeds; onRequestFinish
     * brings the content back in place of the progress dialog.
     */
    class SaveCallback(private val owner: TaskDetailsActivity, activity: Activity, private val onSaved: (() -> Unit)?) : ApiCallback<SuccessResponse>(activity) {
        override fun onSuccess(response: SuccessResponse?) {
            this.owner.setResult(888)
            onSaved?.invoke()
        }

        override fun onRequestFinish() {
            this.owner.showContent()
        }
    }
}
