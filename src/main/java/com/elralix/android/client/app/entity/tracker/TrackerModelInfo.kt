/*
 * Describes one tracker model's capabilities: feature flags, input and output counts, control-mode
 * strings and SMS control options, with Jackson binding the JSON "multimedia" key. Two derived
 * properties turn the model code and the SMS control set into simple checks.
 */
package com.elralix.android.client.app.entity.tracker

import com.fasterxml.jackson.annotation.JsonProperty
import com.elralix.android.client.app.entity.tracker.streaming.MultimediaInfo
import com.elralix.android.commons.entity.AbstractIdentifiable

data class TrackerModelInfo(
		val code: String,
		val name: String,
		val idType: String,
		var vendor: String,
		val altitude: Boolean,
		val satellites: Boolean,
		val register: Boolean,
		val battery: Battery?,
		val gsmLevel: Boolean,
		val gsmNetwork: Boolean,
		val gsmRoaming: Boolean,
		val hasPhone: Boolean,
		val hasDetachButton: Boolean,
		val hasFuelInput: Boolean,
		val hasLedControl: Boolean,
		val hasLocationRequest: Boolean,
		val hasGsmLbsLocationRequest: Boolean,
		val hasChat: Boolean,
		val hasOdometer: Boolean,
		val analogInputs: Int,
		val digitalInputs: Int,
		val rs232Inputs: Int,
		val digitalOutputs: Int,
		val trackControl: String,
		val outputControl: String,
		val specialControl: String,
		val specialSettings: Set<String>,
		val smsControl: Set<String>,
		@JsonProperty("multimedia") val multimedia: MultimediaInfo?
) : AbstractIdentifiable() {

	companion object {
		const val AUTOCONTROL = "vt10rc"
		const val BATCH = "batch"
		const val BATCH_ASYNC = "batch_async"
		const val BATCH_ASYNC_OFFLINE = "batch_async_offline"
		const val ASYNC = "async"
		const val ASYNC_OFFLINE = "async_offline"
		const val STATELESS = "stateless"
		const val DEFAULT = "default"
		const val SMS_CONTROL_OUTPUTS = "outputs"
	}

	val isAutocontrol: Boolean
		get() = AUTOCONTROL.equals(code, true)

	val isOutputsSmsControl: Boolean
		get() = smsControl.contains(SMS_CONTROL_OUTPUTS)
}
