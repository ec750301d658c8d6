/*
 * Data holder for a task form that adds template, task and submission fields to FormBase and can
 * be passed through an Android Parcel. Only taskId and templateId are parcelled, so every other
 * field comes back at its default after a round trip.
 */
package com.elralix.android.client.app.entity.task.form

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import org.joda.time.DateTime

@Keep
data class Form(
    var templateId: Int? = null,
    var taskId: Int? = null,
    var submitted: DateTime? = null
) : FormBase(), Parcelable {


    /**
     * Reads taskId and then templateId, matching the write order in writeToParcel; swapping either
     * side would mix up the two ids.
     */
    constructor(parcel: Parcel) : this() {
        taskId = parcel.readValue(Int::class.java.classLoader) as? Int
        templateId = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Copies the template's id into templateId and leaves taskId and submitted null.
     */
    constructor(
        template: FormTemplate
    ) : this(){
        templateId = template.id
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Inherited state is compared first through the superclass, then the three own fields.
        if (!super.equals(other)) return false

        other as Form

        if (taskId != other.taskId) return false
        if (templateId != other.templateId) return false
        if (submitted != other.submitted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // A null id counts as 0, so taskId=5 with the rest null gives 31*(31*(31*h+5)+0)+0, where
        // h is the superclass hash.
        result = 31 * result + (taskId ?: 0)
        result = 31 * result + (templateId ?: 0)
        result = 31 * result + (submitted?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Form(taskId=$taskId, templateId=$templateId, submitted=$submitted) ${super.toString()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(taskId)
        parcel.writeValue(templateId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Form> = object : Parcelable.Creator<Form> {
            override fun createFromParcel(parcel: Parcel): Form {
                return Form(parcel)
            }

            override fun newArray(size: Int): Array<Form?> {
                return arrayOfNulls(size)
            }
        }
    }
}
