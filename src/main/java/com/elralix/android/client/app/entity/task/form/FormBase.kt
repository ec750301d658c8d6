/*
 * Shared base for forms and form templates that adds label, description, creation time and a zone
 * flag to an identifiable entity; toString chains to the superclass.
 */
package com.elralix.android.client.app.entity.task.form

import androidx.annotation.Keep
import com.elralix.android.commons.entity.AbstractIdentifiable
import org.joda.time.DateTime

@Keep
open class FormBase : AbstractIdentifiable(){
    var label: String = ""
    var description: String = ""
    var created: DateTime? = null
    var submitInZone: Boolean? = null

    override fun toString(): String {
        return "FormBase(label='$label', description='$description', created=$created, submitInZone=$submitInZone) ${super.toString()}"
    }

}
