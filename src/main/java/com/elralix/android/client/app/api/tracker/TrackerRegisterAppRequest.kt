/*
 * Registration request sent by the app itself: it passes null for most TrackerRegisterRequest
 * arguments and builds TrackerSettings from the label and 0. It adds notification phone and email,
 * plus a createEmployee flag that Jackson's NON_NULL rule is meant to leave out of the JSON when
 * it is null.
 */
package com.elralix.android.client.app.api.tracker

import com.fasterxml.jackson.annotation.JsonInclude
import com.elralix.android.client.app.entity.tracker.TrackerSettings

class TrackerRegisterAppRequest(
        pluginId: Int,
        model: String?,
        label: String?,
        val notificationPhone: String?,
        val notificationEmail: String?,
        @param:JsonInclude(JsonInclude.Include.NON_NULL) val createEmployee: Boolean?
) : TrackerRegisterRequest(
        null,
        TrackerSettings(label, 0),
        pluginId,
        model,
        null,
        null,
        null
) {

    override fun toString() = "TrackerRegisterAppRequest{notificationPhone='${notificationPhone}', " +
            "notificationEmail='${notificationEmail}', createEmployee=${createEmployee}} ${super.toString()}"

}
