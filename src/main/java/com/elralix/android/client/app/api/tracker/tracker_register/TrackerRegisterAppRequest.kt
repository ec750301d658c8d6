/*
 * Builds a registration request for an app tracker: pluginId, model and a TrackerSettings made
 * from label and 0 go to TrackerRegisterRequest, and its other arguments stay null. The
 * notification phone and email and createEmployee are kept as this class's own properties.
 */
package com.elralix.android.client.app.api.tracker.tracker_register

import android.annotation.SuppressLint
import com.fasterxml.jackson.annotation.JsonInclude
import com.elralix.android.client.app.entity.tracker.TrackerSettings

/**
 * Jackson leaves createEmployee out of the serialized output when it is null.
 */
class TrackerRegisterAppRequest(
    pluginId: Int,
    model: String?,
    label: String?,
    @SuppressLint("Unused")
    val notificationPhone: String?,
    @SuppressLint("Unused")
    val notificationEmail: String?,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    val createEmployee: Boolean?
) : TrackerRegisterRequest(null, TrackerSettings(label, 0), pluginId, model, null, null, null) {
    override fun toString(): String {
        // Each '\''.toString() closes a quoted value, so a null phone prints as
        // notificationPhone='null'. The parent's text follows after "} ".
        return "TrackerRegisterAppRequest{" +
                "notificationPhone='" + notificationPhone + '\''.toString() +
                ", notificationEmail='" + notificationEmail + '\''.toString() +
                ", createEmployee=" + createEmployee +
                "} " + super.toString()
    }
}
