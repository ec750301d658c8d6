/*
 * Shows one task for viewing or editing: a form list built from the task, a map area for its
 * location, and a save button. Loading runs three requests: form templates, the task itself and
 * tags. The callbacks chain into loadTrackerData and onLoadComplete, and the form is only built
 * once both templates and tags are present. Edits live in form components until
 * applyComponentValues copies them into taskEntry. Unsaved changes are found by comparing
 * taskEntry with the savedEntry snapshot or by the entryChanged flag, and they decide whether save
 * prompts appear and whether state is kept across recreation.
 */
package com.elralix.android.client.app.ui.task

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Toast
import app.core.ApiCallback
import androidx.core.content.ContextCompat as ContextColors
import androidx.core.content.res.ResourcesCompat as DrawableLoader
import app.core.FieldComponent
import app.core.FieldViewComponent
import app.core.FormBuilder
import app.core.FormRenderParams
import app.core.MapMarker
import com.google.android.material.bottomsheet.BottomSheetBehavior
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
import com.elralix.android.client.app.entity.custom.CustomizableEntityType
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskLocation
import com.elralix.android.client.app.entity.task.form.Form
import com.elralix.android.client.app.entity.task.form.FormTemplate
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.client.app.entity.TagEntity
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime
import java.util.Locale

open class TaskDetailsActivity : TaskDetailsActivity2() {
    private val fabSave by lazy { findViewById<FloatingActionButton>(R.id.fabSave) }
    private val bottomSheet by lazy { findViewById<FrameLayout>(R.id.bottomSheet) }
    /**
     * Tags keyed by tag id; stays null until the tag request succeeds or fails, which
     * onLoadComplete uses as a readiness signal.
     */
    protected var tagsById: SparseArray<TagEntity>? = null
    /**
     * Null until the first template response, so non-null means templates were loaded at least
     * once.
     */
    private var formTemplates: ArrayList<FormTemplate>? = null

    /**
     * 区域.
     */
    open var area : MapMarker? = null

    /**
     * 表单组件.
     */
    private var components: List<FieldViewComponent>? = null

    /**
     * 是否有未保存的修改.
     */
    var entryChanged = false

    /**
     * 保存实体.
     */
    private var savedEntry: TaskEntry? = null

    /**
     * Copies values from the adapter's form fields into taskEntry, matched by field id. Fields the
     * adapter does not have are left untouched on the entry. Returns at once when components or
     * the entry are not built yet.
     */
    protected fun applyComponentValues() {
        val components = this.components ?: return
        val entry = this.taskEntry ?: return

        for (component in components) {
            val adapter = this.adapter ?: continue
            if (adapter.hasField(component.fieldId)) {
                when (component.fieldId) {
                    "label" -> entry.label = this.adapter!!.fieldValues()[component.fieldId] as? String

                    "description" ->
                        entry.description = this.adapter!!.fieldValues()[component.fieldId] as? String

                    "form" -> {
                        // A null template clears both the template id and the form. Choosing the
                        // template the form already uses keeps the existing form and its filled
                        // values. Any other template replaces the form with a fresh one.
                        val template = this.adapter!!.fieldValues()[component.fieldId] as? FormTemplate
                        if (template == null)
                        {
                            entry.formTemplateId = null
                            entry.form = null
                        }
                        else if (entry.form == null || (entry.form!!.templateId == null) || (entry.form!!.templateId != template.id))
                        {
                            entry.formTemplateId = template.id
                            entry.form = Form(template.id)
                        }
                    }

                    "tags" -> {
                        @Suppress("UNCHECKED_CAST")
                        val tags = this.adapter!!.fieldValues()[component.fieldId] as? List<*>
                        // Only Int elements survive the filter, so a null list or a list with no
                        // ids leaves entry.tags null or empty accordingly.
                        entry.tags = tags?.filterIsInstance<Int>()?.let { it as ArrayList<Int>? }
                    }

                    "orderId" ->
                        entry.externalId = adapter!!.fieldValues()[component.fieldId] as? String
                }
            }
        }

        // An empty order id is stored as null, so "" and an unset value compare equal in later
        // change checks.
        val externalId = entry.externalId
        if (externalId != null && externalId.isEmpty()) {
            entry.externalId = null
        }
    }

    override fun getLayoutResId() = R.layout.activity_task_details

    /**
     * A taskId of 0 means a new task with nothing to read. An existing task is also not re-read
     * while unsaved edits exist, such as an entry restored in onCreate, so the restored edits are
     * not overwritten.
     */
    override fun loadData() {
        loadFormTemplates()
        if (taskId != 0 && !hasUnsavedChanges()) {
            loadTask()
        }
        loadTags()
    }

    override fun refreshView() {
        super.refreshView()
        fabSave.visibility = if (canEditTask()) View.VISIBLE else View.GONE
    }

    /**
     * Takes the unsaved-changes baseline only once, the first time tracker data loads. Later
     * reloads keep comparing against that first copy.
     */
    override fun loadTrackerData() {
        if (savedEntry == null) {
            savedEntry = TaskEntry(this.taskEntry)
        }

        super.loadTrackerData()
    }

    /**
     * Reassignment goes straight through only when nothing is unsaved and the task is not a new
     * one (id 0). Otherwise the user is asked to save first. Saving refreshes the baseline before
     * selecting an employee. Declining is refused for a new task, because it has no server id yet.
     */
    override fun reassignTask() {
        applyComponentValues()
        if (!hasUnsavedChanges() && (taskEntry == null || taskEntry!!.id == null || taskEntry!!.id != 0)) {
        openEmployeeSelection()
        } else {
            showSaveChangesDialog({ _, _ ->
                saveTask {
                    entryChanged = false
                    savedEntry = TaskEntry(taskEntry)
                    openEmployeeSelection()
                }
            },
                { _, _ ->
                    if (taskEntry?.id == 0) {
                        Toast.makeText(this, R.string.errorSaveTaskBeforeAssign, Toast.LENGTH_LONG).show()
                    } else {
                        openEmployeeSelection()
                    }
                }
            )
        }
    }

    /**
     * Continues only once both tags and form templates have arrived. Whichever callback finishes
     * last lets loading complete.
     */
    override fun onLoadComplete() {
        this.tagsById ?: return
        this.formTemplates ?: return
        super.onLoadComplete()
    }

    /**
     * Rebuilds the form components from the current entry and pushes them to the adapter. It
     * relies on templates and tags already being loaded, which the gate in onLoadComplete
     * provides.
     */
    override fun refreshContent() {
        val entry = this.taskEntry
        if (entry != null) {
            val tf = FormRenderParams(
                    map = map,
                    users = employees,
                    appData = appData,
                    formTemplates = formTemplates!!,
                    tagsById!!,
                    appType = appType,
                    route = null,
                    canEdit = canEditTask(),
                    canReassign = canReassignTask(),
                    adapter = adapter!!)

            components = FormBuilder.build(entry, CustomizableEntityType.task, tf, this)
            adapter?.submitList(components!!)
        }
    }

    /**
     * Removes the previous area first, so repeated calls do not stack shapes on the map. The
     * radius is truncated to whole units, e.g. 150.7 draws as 150.
     */
    override fun drawOnMap() {
        if (!map.isReady()) return

        area?.remove()

        val taskEntry = taskEntry ?: return

        val taskLocation = taskEntry.location ?: return

        val xq = DrawableLoader.getDrawable(resources, R.drawable.place_pin_new, theme)
        val c1 = ContextColors.getColor(this, R.color.task_area)
        area = this.map.addArea(taskLocation.lat,
            taskLocation.lng,
            taskLocation.radius.toInt(),
            xq,
            c1,
            taskEntry.label, null)
        scheduleAreaRedraw()
    }

    /**
     * The redraw is posted rather than run inline, so it happens after the current layout pass.
     * onDestroy drops any redraw still pending.
     */
    open fun scheduleAreaRedraw() {
        if (area == null) return
        if (!this.map.isReady()) return
        handler.post{ this.redrawAreaIfVisible() }
    }

    private fun redrawAreaIfVisible() {
        area?.let { this.map.showArea(it) }
    }

    override fun applyPreferences() {
        refreshView()
    }

    /**
     * Runs only when no entry exists yet. The loop does not stop at the first match, so with
     * several templates marked default the last one in the list wins. With no default template the
     * new task has no form.
     */
    fun addDefaultForm() {
        if (taskEntry != null) return

        var form : Form? = null
        if (formTemplates != null) {
            for (formTemplate in formTemplates!!) {
                if (formTemplate!!.default) {
                    form = Form(formTemplate.id)
                }
            }
        }

        taskEntry = TaskEntry.createTaskEntry(getString(R.string.newTask), form)
    }

    open fun createReadRequest(): ApiRequest<*> =
            TaskReadRequest(taskId, api.sessionHash())

    /**
     * 检查是否有未保存的修改.
     */
    protected fun hasUnsavedChanges(): Boolean =
            entryChanged || (savedEntry?.let { it != taskEntry } ?: false)

    /**
     * 检查表单组件是否有错误.
     */
    protected fun validateComponents(withToast: Boolean): Boolean {
        val adapter = this.adapter ?: return false
        var valid = false
        for (component in adapter.currentList) {
            if (component is FieldComponent && component.hasError()) {
                valid = true
            }
        }
        if (valid && withToast) {
            Toast.makeText(this, R.string.correctErrors, Toast.LENGTH_LONG).show()
            adapter.notifyDataSetChanged()
        }
        return valid
    }

    @Synchronized
    override fun hideProgress() {
                // Reveals the main content that stays hidden while loading.
                findViewById<View>(R.id.coordinator).visibility = View.VISIBLE
        super.hideProgress()
    }

    /**
     * Replaces the template list in place on each response. A null list leaves it empty and goes
     * no further. For a new task, the default form is attached and tracker data loads only if tags
     * already arrived. For an existing task it goes to onLoadComplete.
     */
    protected fun loadFormTemplates() {
        api.execute(FormTemplateListRequest(api.sessionHash()),
            object : ApiCallback<FormTemplateListResponse>(this) {
            override fun onSuccess(res: FormTemplateListResponse)
            {
                if (formTemplates == null)
                    formTemplates = ArrayList()
                else
                    formTemplates!!.clear()

                if (res.list != null)
                {
                    formTemplates!!.addAll(res.list!!)
                        if (taskId == 0) {
                            addDefaultForm()
                            if (tagsById != null) {
                                loadTrackerData()
                            }
                        } else {
                    onLoadComplete()
                }
            }
            }
        })
    }

    /**
     * A fresh map is built on every response, so stale tags never remain. On failure an empty map
     * is still set, so the readiness gate in onLoadComplete can pass without tags. Tracker data
     * then loads only if the task entry already exists.
     */
    protected fun loadTags() {
        api.execute(TagListRequest(api.sessionHash()),
            object : ApiCallback<TagListResponse>(this) {
            override fun onSuccess(res: TagListResponse) {
                tagsById = SparseArray()
                tagsById!!.clear()
                for (identifiable in res.list!!) {
                    tagsById!!.put(identifiable!!.id, identifiable)
                }
                if (taskEntry!= null) {
                    loadTrackerData()
                }
            }

            override fun handleError(error: ApiError) : Boolean {
                tagsById = SparseArray()
                if (taskEntry != null) {
                    loadTrackerData()
                }
                return super.handleError(error)
            }
        })
    }

    /**
     * The form's own template id is copied to the entry, so the template picker starts on the
     * form's actual template. Tracker data loads only if tags are already present. Otherwise the
     * tag callback starts it. A failed read closes the screen.
     */
    protected open fun loadTask() {
        showLoading(true)
        api.execute(createReadRequest(),
            object : ApiCallback<TaskReadResponse>(this) {
            override fun onSuccess(res: TaskReadResponse)
            {
                taskEntry = res.value
                val entry = taskEntry
                if (entry != null) {
                    val form = entry.form
                    if (form != null) {
                        entry.formTemplateId = form.templateId
                    }
                }
                if (tagsById != null) {
                    loadTrackerData()
                }
            }

            override fun onRequestFailure()
            {
                Toast.makeText(this@TaskDetailsActivity, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    /**
     * Request 111 with result 77 writes timing values from the extras into the entry and marks it
     * changed. Request 999 with result 888 clears the entry and the baseline, and passes 888 on,
     * the same result code set after a successful save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 111 && resultCode == 77) {
            val extras = data?.extras
            if (extras != null) {
                taskEntry?.from = extras.getSerializable("EXTRA_FROM") as DateTime
                taskEntry?.to = extras.getSerializable("EXTRA_TO") as DateTime
                taskEntry?.maxDelay = extras.getInt("EXTRA_DELAY")
                taskEntry?.minStayDuration = extras.getInt("EXTRA_MIN_STAY")
                taskEntry?.minArrivalDuration = extras.getInt("EXTRA_MIN_ARRIVAL")
                adapter?.notifyDataSetChanged()
                entryChanged = true
            }

        } else if (requestCode == 999 && resultCode == 888) {
            taskEntry = null
            savedEntry = null
            entryChanged = false
            setResult(888)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Offers to save only when there are unsaved edits on an entry that can be edited. Either
     * choice then leaves the screen, after a successful save in the first case.
     */
    override fun onBackPressed() {
        applyComponentValues()
        if (hasUnsavedChanges() && taskEntry != null && taskEntry!!.canBeEdit()) {
            showSaveChangesDialog({ _, _ ->
                saveTask {
                    Toast.makeText(this, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT).show()
                    super.onBackPressed()
                }
            },
                { _, _ ->
                    super.onBackPressed()
                }
            )
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A restored entry is marked changed, so loadData skips reading the task and hasUnsavedChanges
     * stays true even without a baseline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setupRecycler()

        fabSave.setOnClickListener {
            this.saveTask {
                Toast.makeText(this, R.string.taskSavedSuccessfully, Toast.LENGTH_SHORT).show()
                this.finish()
            }
        }
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.isHideable = false

        // Present only when saveState found unsaved changes.
        val savedEntry : TaskEntry? = savedInstanceState?.getParcelable("TASK_SAVED_STATE")
        if (savedEntry != null) {
            this.taskEntry = savedEntry
            this.entryChanged = true
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        this.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    open fun redrawArea() {
        this.drawOnMap()
    }

    /**
     * Sets a location for a new task, or for an existing task that has none yet. Existing tasks
     * that already have a location are handled by onLocationPicked instead.
     */
    override fun onLocationSelected(latLng: LatLng) {
        if (taskId != 0 && taskEntry?.location != null) return
        hideKeyboard()
        updateLocation(latLng)
    }

    /**
     * Field values are applied first, so edits still sitting in the form are included when
     * deciding what to keep.
     */
    open fun saveState(outState: Bundle) {
        applyComponentValues()

        if (hasUnsavedChanges()) {
            outState.putParcelable("TASK_SAVED_STATE", this.taskEntry)
        }
    }

    /**
     * Validation runs before anything is sent. An id of 0 marks a task not yet on the server and
     * goes to createTask. Any other id, including null, is sent as an update. The callback b runs
     * only after a successful response. The progress dialog closes when the request finishes,
     * whatever the outcome.
     */
    protected open fun saveTask(b: (() -> Unit)?) {
        if (validateComponents(true)) return

        showProgressDialog(true, R.string.savingChanges)
        applyComponentValues()

        val entry = taskEntry ?: return

        if (entry.id == null || entry.id != 0) {
            api.execute(TaskUpdateRequest(entry, api.sessionHash(), appType),
                object : ApiCallback<SuccessResponse>(this) {
                override fun onSuccess(response: SuccessResponse?) {
                    setResult(888)
                    b?.invoke()
                }

                override fun onRequestFinish() {
                    hideProgress()
                }
            })
        } else {
            createTask(entry, b)
        }
    }

    /**
     * Moves the location of an existing, editable task that already has one. This is the
     * counterpart of the case onLocationSelected skips.
     */
    override fun onLocationPicked(latLng: LatLng) {
        if (taskId != 0 && canEditTask() && taskEntry?.location != null) {
            hideKeyboard()
            updateLocation(latLng)
        }
    }

    /**
     * 创建任务.
     */
    private fun createTask(entry: TaskEntry, b: (() -> Unit)?) {
        api.execute(TaskCreateRequest(entry, api.sessionHash(), appType),
            object : ApiCallback<TaskCreateResponse>(this) {
            override fun onSuccess(response: TaskCreateResponse?) {
                setResult(888)
                Toast.makeText(this@TaskDetailsActivity, R.string.taskSavedSuccessfully, Toast.LENGTH_LONG).show()
                if (response != null) {
                    taskId = response.id
                    taskEntry?.id = response.id
                }
                b?.invoke()
            }

            override fun onRequestFinish() {
                hideProgress()
            }
        })
    }

    /**
     * 更新任务位置.
     */
    private fun updateLocation(latLng: LatLng?) {
        entryChanged = true
        if (latLng != null) {
            if (taskEntry?.location == null) {
                taskEntry?.location = TaskLocation()
                taskEntry?.location?.radius = 150
            }
            taskEntry?.location?.lat = latLng.lat
            taskEntry?.location?.lng = latLng.lng
            redrawArea()

            // Without these settings the address is just the coordinates. With them, the geocoder
            // is called and its failure falls back to coordinates. Locale.US keeps a dot
            // separator, e.g. lat 1.5, lng -2.25 gives "1.500000 -2.250000".
            if (appData.paasSettings == null) {
                taskEntry?.location?.address = String.format(Locale.US, "%.6f", latLng.lat) + " " + String.format(Locale.US, "%.6f", latLng.lng)
                adapter?.notifyDataSetChanged()

            } else {
                api.execute(GeocoderRequest(appData.userInfo.defaultGeocoder, api.sessionHash(), TrackerLocation(latLng.lat, latLng.lng)),
                    object : ApiCallback<GeocoderResponse>(this) {
                    override fun onSuccess(response: GeocoderResponse?) {
                        taskEntry?.location?.address = response?.value
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onRequestFailure() {
                        taskEntry?.location?.address = String.format(Locale.US, "%.6f", latLng.lat) + " " + String.format(Locale.US, "%.6f", latLng.lng)
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        }
    }
}
