/*
 * Describes each kind of OBD or CAN vehicle state: every constant carries an icon, a title and a
 * pair of strings for its active and inactive value. Every icon here is 0, and many constants also
 * have 0 for both value strings, so only some states supply value wording. fromString resolves a
 * received name ignoring case and falls back to unknown.
 */
package com.elralix.android.client.app.entity.sensor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elralix.xgps.client.app.R

/**
 * The order of the last two arguments matters: the first is the text for the active value and the
 * second is the text for the inactive one.
 */
enum class StateType(@DrawableRes val iconId: Int, @StringRes val titleId: Int,
                     @StringRes val activeStringId: Int, @StringRes val inactiveStringId: Int) {

  /**
   * OBD states carry only a title, with 0 for both value strings.
   */
  obd_dtc_number(0, R.string.dtc_number_errors, 0, 0),
  obd_mil_activated_distance(0, R.string.input_state_obd_mil_activated_distance, 0, 0),
  obd_vin(0, R.string.obd_vin_label, 0, 0),
  obd_mil_status(0, R.string.mil_status_label, 0, 0),
  obd_dtc_codes(0, R.string.obd_dtc_codes, 0, 0),
  obd_dtc_cleared_distance(0, R.string.obd_dtc_cleared_distance, 0, 0),
  obd_four_wheel_drive(0, R.string.obd_four_wheel_drive, 0, 0),
  obd_electronic_lock_status(0, R.string.obd_electronic_lock_status, 0, 0),

  /**
   * For seat belts the active string is unbuckled and the inactive one is buckled, so an active
   * reading shows the belt as not fastened.
   */
  can_seat_belt_driver_state(0, R.string.input_state_can_seat_belt_driver_state,
      R.string.input_state_seatbelt_unbuckled, R.string.input_state_seatbelt_buckled),

  can_seat_belt_passenger_state(0, R.string.input_state_can_seat_belt_passenger_state,
      R.string.input_state_seatbelt_unbuckled, R.string.input_state_seatbelt_buckled),

  can_door_state(0, R.string.input_state_can_door_state,
      R.string.input_state_opened, R.string.input_state_closed),

  can_door_driver_state(0, R.string.input_state_can_door_driver_state,
      R.string.input_state_opened, R.string.input_state_closed),

  can_door_passenger_state(0, R.string.input_state_can_door_passenger_state,
      R.string.input_state_opened, R.string.input_state_closed),

  can_trunk_state(0, R.string.input_state_can_trunk_state,
      R.string.input_state_opened, R.string.input_state_closed),

  /**
   * An active airbag state reads as fired, and an inactive one reads as not used.
   */
  can_airbag_state(0, R.string.input_state_can_airbag_state,
      R.string.input_state_airbag_fired, R.string.input_state_airbag_not_used),

  can_hood_state(0, R.string.input_state_can_hood_state,
      R.string.input_state_opened, R.string.input_state_closed),

  /**
   * This and the other states with 0, 0 carry a title only.
   */
  can_hand_brake_state(0, R.string.can_hand_brake_state, 0, 0),

  can_pto_state(0, R.string.can_pto_state, 0, 0),

  can_cruise_control(0, R.string.can_cruise_control, 0, 0),

  can_brake_state(0, R.string.can_brake_state, 0, 0),

  can_selected_gear(0, R.string.can_selected_gear, 0, 0),

  can_retarder_location(0, R.string.can_retarder_location, 0, 0),

  can_e_fast_charge(0, R.string.can_e_fast_charge, 0, 0),

  can_e_active_charge_mode(0, R.string.can_e_active_charge_mode, 0, 0),

  can_e_charger_status(0, R.string.can_e_charger_status, 0, 0),

  can_e_charger_internal_fault(0, R.string.can_e_charger_internal_fault, 0, 0),

  can_e_charger_plugged(0, R.string.can_e_charger_plugged, 0, 0),

  can_e_powertrain_state(0, R.string.can_e_powertrain_state, 0, 0),

  can_e_charging_active(0, R.string.can_e_charging_active, 0, 0),

  can_park_brake(0, R.string.can_park_brake, 0, 0),

  can_helmet_status(0, R.string.can_helmet_status, 0, 0),

  can_top_case_sensor(0, R.string.can_top_case_sensor, 0, 0),

  can_driving_direction(0, R.string.can_driving_direction, 0, 0),

  can_e_charger_bms_com_timeout(0, R.string.can_e_charger_bms_com_timeout, 0, 0),

  can_e_charger_crc_violation(0, R.string.can_e_charger_crc_violation, 0, 0),

  can_e_charger_mc_violation(0, R.string.can_e_charger_mc_violation, 0, 0),

  can_e_malfunction_indicator(0, R.string.can_e_malfunction_indicator, 0, 0),

  can_vehicle_available(0, R.string.can_vehicle_available, 0, 0),

  can_e_kill_switch_active(0, R.string.can_e_kill_switch_active, 0, 0),

  can_e_kickstand_release(0, R.string.can_e_kickstand_release, 0, 0),

  can_e_over_under_temperature(0, R.string.can_e_over_under_temperature, 0, 0),

  can_e_battery_on_off(0, R.string.can_e_battery_on_off, 0, 0),

  can_e_warning_undervoltage(0, R.string.can_e_warning_undervoltage, 0, 0),

  can_e_warning_overvoltage(0, R.string.can_e_warning_overvoltage, 0, 0),

  can_e_warning_overcurrent(0, R.string.can_e_warning_overcurrent, 0, 0),

  can_clutch_state(0, R.string.can_clutch_state, 0, 0),

  can_pto_drive_engagement(0, R.string.can_pto_drive_engagement, 0, 0),

  can_adblue_status(0, R.string.can_adblue_status, 0, 0),

  can_mil_indicator(0, R.string.can_mil_indicator, 0, 0),

  can_current_gear(0, R.string.can_current_gear, 0, 0),

  /**
   * Ignition and engine use on and off wording, with on as the active text.
   */
  can_ignition_state(0, R.string.can_ignition_state,
      R.string.state_1_on, R.string.state_0_off),

  can_engine_state(0, R.string.can_engine_state,
      R.string.state_1_on, R.string.state_0_off),

  /**
   * An active footbrake reads as pressed, and an inactive one reads as pulled.
   */
  can_footbrake_state(0, R.string.can_footbrake_state,
      R.string.state_1_pressed, R.string.state_0_pulled),

  can_webasto_state(0, R.string.can_webasto_state, 0, 0),

  /**
   * The roof and the four single doors reuse the opened and closed strings of the inputs card
   * rather than the input_state ones.
   */
  can_roof_state(0, R.string.can_roof_state,
      R.string.input_opened, R.string.input_closed),

  can_front_left_door(0, R.string.can_front_left_door,
      R.string.input_opened, R.string.input_closed),

  can_front_right_door(0, R.string.can_front_right_door,
      R.string.input_opened, R.string.input_closed),

  can_rear_left_door(0, R.string.can_rear_left_door,
      R.string.input_opened, R.string.input_closed),

  can_rear_right_door(0, R.string.can_rear_right_door,
      R.string.input_opened, R.string.input_closed),

  /**
   * unknown is the fallback from fromString: its title is 0, but it still gives true and false
   * wording for its value.
   */
  unknown(0, 0, R.string.state_true, R.string.state_false);

  companion object {
    /**
     * Same lookup as InputType uses: a linear match on names ignoring case, so "CAN_HOOD_STATE"
     * yields can_hood_state, and null or unmatched names yield unknown.
     */
    fun fromString(typeString: String?): StateType {
      for (type in values()) {
        if (type.name.equals(typeString, ignoreCase = true)) {
          return type
        }
      }
      return unknown
    }
  }
}
