/*
 * Defines the two customizable entity kinds, task and route, and builds form field components for
 * them. Each kind lists the builtin field ids it allows. A caller passes a record, a field id, the
 * form render params and an Android context to createBuiltinComponent. The constant's when block
 * then reads label strings from resources, values from the TaskEntry record, and editability and
 * access rights from the params, and returns the matching component. A record that is not a
 * TaskEntry, an id the kind does not handle, or certain empty inputs yield null, so callers must
 * be ready to skip a field.
 */
package com.elralix.android.client.app.entity.custom

import android.annotation.SuppressLint
import android.content.Context
import app.core.AddressFieldComponent
import org.apache.commons.collections4.CollectionUtils
import app.core.DateFieldComponent
import app.core.EditableTextField
import app.core.EmployeeField
import app.core.FieldViewComponent
import app.core.FormRenderParams
import app.core.FormSpinnerAdapter
import app.core.IconTextFieldComponent
import app.core.RouteInfoFieldComponent
import app.core.SpinnerField
import app.core.TagsFieldComponent
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskType
import com.elralix.xgps.client.app.R
import java.util.Locale

/**
 * Passed to the order id EditableTextField as its extra final argument.
 */
const val ORDER_ID_MAX_LENGTH = 100
/**
 * These field ids are shared by the allowed-field lists and the when branches below, and a
 * requested id must match one of them exactly to get a component.
 */
const val ROUTE_INFO = "routeInfo"
const val TASK_ADDRESS = "address"
const val TASK_DATE = "date"
const val TASK_DESCRIPTION = "description"
const val TASK_EMPLOYEE = "employee"
const val TASK_FORM = "form"
const val TASK_LABEL = "label"
const val TASK_ORDER_ID = "orderId"
const val TASK_STATUS = "status"
const val TASK_TAGS = "tags"

/**
 * The list is mutable and belongs to a single enum instance, so changing it affects every user of
 * that constant.
 */
enum class CustomizableEntityType private constructor(val allowedBuiltinFields: MutableList<String>) {
    /**
     * Task allows nine builtin fields, while route allows only four and adds ROUTE_INFO.
     */
    task(
        mutableListOf<String>(
            TASK_EMPLOYEE,
            TASK_LABEL,
            TASK_ADDRESS,
            TASK_STATUS,
            TASK_DATE,
            TASK_DESCRIPTION,
            TASK_TAGS,
            TASK_ORDER_ID,
            TASK_FORM
        )
    ) {
        @SuppressLint("DefaultLocale")
        override fun createBuiltinComponent(
            record: Any,
            fieldId: String,
            env: FormRenderParams,
            ctx: Context
        ): FieldViewComponent? {
            // Any record that is not a TaskEntry returns null; this check also smart-casts record
            // for the branches below.
            if (record !is TaskEntry) {
                return null
            }
            val r = ctx.resources
            when (fieldId) {
                TASK_DESCRIPTION -> {
                    val label = r.getString(R.string.fieldTaskDescriptionLabel)
                    val description = record.description
                    return EditableTextField(
                        TASK_DESCRIPTION,
                        label,
                        description, env.isEditable(), env.getAccessRights().fieldValues()
                    )
                }

                TASK_FORM -> {
                    val templates = env.getTemplates()
                    val fsa = FormSpinnerAdapter(templates)
                    // Position stays 0 when the record has no form or the form has no template id;
                    // otherwise the adapter looks up the template's index.
                    var position = 0
                    val entryFormId = if (record.form != null) record.form.templateId else null
                    if (entryFormId != null) {
                        position = fsa.findPositionById(record.form.templateId!!)
                    }
                    val label = r.getString(R.string.fieldTaskFormLabel)
                    return SpinnerField(
                        TASK_FORM,
                        label,
                        env.isEditable(), fsa, position, env.getAccessRights().fieldValues()
                    )
                }

                TASK_TAGS -> {
                    // If the params know of no tags, the whole tags field is left out by returning
                    // null.
                    if (env.getTagsById().size() == 0) {
                        return null
                    }
                    val tagsById = env.getTagsById()
                    val entryTags = record.tags
                    // Only an ArrayList is used as it is, through an unchecked cast; a null or any
                    // other list type becomes a fresh empty list, so changes to that list do not
                    // reach the record.
                    val entryTagsList = if (entryTags is ArrayList<*>)
                        (entryTags as ArrayList<Int>)
                    else
                        ArrayList<Int>()
                    return TagsFieldComponent(
                        TASK_TAGS,
                        tagsById, entryTagsList, env.isEditable(), env.getAccessRights().fieldValues()
                    )
                }

                TASK_ORDER_ID -> {
                    // A null external id is replaced by an empty string on the record itself, so
                    // building this field mutates the record.
                    if (record.externalId == null) {
                        record.externalId = ""
                    }
                    val title = r.getString(R.string.fieldTaskOrderLabel)
                    val value = record.externalId
                    return EditableTextField(
                        TASK_ORDER_ID,
                        title,
                        value,
                        env.isEditable(),
                        env.getAccessRights().fieldValues(),
                        ORDER_ID_MAX_LENGTH
                    )
                }

                TASK_LABEL -> {
                    val taskName = r.getString(R.string.fieldTaskNameLabel)
                    val taskLabel = record.label
                    return EditableTextField(
                        TASK_LABEL,
                        taskName,
                        taskLabel,
                        env.isEditable(), env.getAccessRights().fieldValues()
                    )
                }

                TASK_ADDRESS -> return AddressFieldComponent(
                    TASK_ADDRESS,
                    r.getString(R.string.fieldTaskAddressLabel),
                    record, env.isEditable()
                )

                // The status text is the resource string with its first character title-cased in
                // the default locale, so "open" becomes "Open"; the final flag is always false.
                TASK_STATUS -> return IconTextFieldComponent(
                    TASK_STATUS,
                    r.getString(R.string.taskStatusLabel),
                    r.getString(record.status.stringRes).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                    },
                    record.status.iconId, false
                )

                TASK_DATE -> return DateFieldComponent(TASK_DATE, record, env.isEditable())

                TASK_EMPLOYEE -> {
                    // The employee is the first one in the params whose trackerId matches. With no
                    // trackerId, both the employee and the tracker label are null, and an unknown
                    // tracker also gives a null label through the safe call.
                    val employee = if (record.trackerId == null) null
                    else
                        CollectionUtils.find<Employee>(
                            env.getEmployees(),
                            { e: Employee -> e.trackerId == record.trackerId })
                    return EmployeeField(
                        TASK_EMPLOYEE,
                        employee,
                        (if (record.trackerId != null)
                            env.getTrackerStore().findTracker(record.trackerId.toInt())
                                ?.label
                        else
                            null),
                        env.getAppType(),
                        (record.canBeReassigned() && (record.type == TaskType.task))
                    )
                }
            }

            // Reached for any id not handled above, including ROUTE_INFO, which only the route
            // kind builds.
            return null
        }
    },

    /**
     * Route has no address, date, description, tags, order id or form branch, so requests for
     * those fall through to null.
     */
    route(mutableListOf<String>(TASK_EMPLOYEE, TASK_LABEL, ROUTE_INFO, TASK_STATUS)) {
        @SuppressLint("DefaultLocale")
        override fun createBuiltinComponent(
            record: Any,
            fieldId: String,
            env: FormRenderParams,
            ctx: Context
        ): FieldViewComponent? {
            if (record !is TaskEntry) {
                return null
            }
            val r = ctx.resources
            when (fieldId) {
                TASK_LABEL -> {
                    val taskName = r.getString(R.string.fieldTaskNameLabel)
                    val taskLabel = record.label
                    return EditableTextField(
                        TASK_LABEL,
                        taskName,
                        taskLabel,
                        env.isEditable(), env.getAccessRights().fieldValues()
                    )
                }

                TASK_STATUS -> return IconTextFieldComponent(
                    TASK_STATUS,
                    r.getString(R.string.taskStatusLabel),
                    r.getString(record.status.stringRes).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                    },
                    record.status.iconId, false
                )

                TASK_EMPLOYEE -> {
                    val employee = if (record.trackerId == null) null
                    else
                        CollectionUtils.find<Employee>(
                            env.getEmployees(),
                            { e: Employee -> e.trackerId == record.trackerId })
                    return EmployeeField(
                        TASK_EMPLOYEE,
                        employee,
                        (if (record.trackerId != null)
                            env.getTrackerStore().findTracker(record.trackerId.toInt())
                                ?.label
                        else
                            null),
                        env.getAppType(),
                        env.isReassignable()
                    )
                }

                ROUTE_INFO -> {
                    // Without a route in the params, this branch falls through to the null return;
                    // with one, the route and the user's measurement system from the tracker store
                    // go to the component.
                    if (env.getRoute() != null) {
                        val response = env.getRoute()
                        return RouteInfoFieldComponent(
                            ctx,
                            response,
                            env.getTrackerStore().getUserInfo().measurementSystem,
                            ROUTE_INFO
                        )
                    }
                }
            }

            return null
        }
    };

    /**
     * Implemented by each constant; it returns null when no component applies to the record and
     * field id.
     */
    abstract fun createBuiltinComponent(
        record: Any,
        fieldId: String,
        env: FormRenderParams,
        ctx: Context
    ): FieldViewComponent?
}
