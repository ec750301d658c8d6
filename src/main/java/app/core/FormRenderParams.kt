package app.core

import android.util.SparseArray
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.task.RouteGetResponse
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.android.client.app.entity.task.form.FormTemplate

/**
 * What the form fields of a task or route are built from: the loaded lists, the user's rights on
 * the entry, and the adapter whose values map the editable fields write into.
 */
class FormRenderParams(
    val map: MapController,
    private val users: List<Employee>,
    private val appData: TrackerStore,
    private val formTemplates: List<FormTemplate>,
    private val tagsById: SparseArray<TagEntity>,
    private val appType: AppType,
    private val route: RouteGetResponse?,
    private val canEdit: Boolean,
    private val canReassign: Boolean,
    private val adapter: ComponentHost
) {
    fun isEditable() = canEdit

    fun isReassignable() = canReassign

    fun getTemplates() = formTemplates

    fun getTagsById() = tagsById

    fun getEmployees() = users

    fun getTrackerStore() = appData

    fun getAppType() = appType

    fun getRoute() = route

    /** The adapter that holds the values the fields write. */
    fun getAccessRights() = adapter
}
