/*
 * Describes each kind of device input shown on an inputs card: every constant bundles an icon, a
 * title and the strings for its active and inactive state, and fromString turns a received name
 * into a constant, falling back to unknown.
 */
package com.elralix.android.client.app.entity.sensor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elralix.xgps.client.app.R

enum class InputType(@DrawableRes val iconId: Int, @StringRes val titleId: Int,
                     @StringRes val activeStringId: Int, @StringRes val inactiveStringId: Int) {

  ignition(R.drawable.ic_input_ignition, R.string.inputs_card_ignition_input,
      R.string.input_active, R.string.input_inactive),

  sos_button(R.drawable.ic_input_sos, R.string.inputs_card_sos_input,
      R.string.input_active, R.string.input_inactive),

  engine(R.drawable.ic_input_engine, R.string.inputs_card_engine_input,
      R.string.input_active, R.string.input_inactive),

  car_alarm(0, R.string.inputs_card_car_alarm_input,
      R.string.input_active, R.string.input_inactive),

  charge(R.drawable.ic_input_charge, R.string.inputs_card_charge_input,
      R.string.input_active, R.string.input_inactive),

  detach(R.drawable.ic_input_detach, R.string.inputs_card_detach_input,
      R.string.input_active, R.string.input_inactive),

  /**
   * Hood and door show opened or closed text in place of active or inactive.
   */
  hood(R.drawable.ic_input_hood, R.string.inputs_card_hood_input,
      R.string.input_opened, R.string.input_closed),

  door(0, R.string.inputs_card_door_input,
      R.string.input_opened, R.string.input_closed),

  unknown(0, R.string.inputs_card_generic_input,
      R.string.input_active, R.string.input_inactive);

  companion object {
    /**
     * Scans all constants and compares names ignoring case, so "SOS_BUTTON" yields sos_button; a
     * null or unmatched string yields unknown.
     */
    fun fromString(typeString: String?): InputType {
      for (type in values()) {
        if (type.name.equals(typeString, ignoreCase = true)) {
          return type
        }
      }
      return unknown
    }
  }
}
