/*
 * Form template that adds an update time, a submission count starting at 0 and a default flag;
 * Form(template) copies its id.
 */
package com.elralix.android.client.app.entity.task.form

import androidx.annotation.Keep
import org.joda.time.DateTime

@Keep
class FormTemplate : FormBase() {

    var updated: DateTime? = null
    var submissionsCount: Int = 0
    var default: Boolean = false

    override fun toString(): String {
        return "FormTemplate(updated=$updated, submissionsCount=$submissionsCount, default=$default) ${super.toString()}"
    }
}
