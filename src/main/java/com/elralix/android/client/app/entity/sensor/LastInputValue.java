/*
 * Extends a raw sensor reading with descriptive metadata and derives display details from it.
 * These include a sort order from a fixed priority list, a drawable chosen by name fragment, the
 * light state paired with a luminosity reading, default units when the server sent none, and the
 * unit for a chosen measurement system. getPriority, compareTo, getIconId and
 * toUnitsInMeasurementSystem call methods on name or type without null checks, so those fields
 * must be set before calling them.
 */
package com.elralix.android.client.app.entity.sensor;

import app.core.Logger;
import app.core.MeasureUnit;
import app.core.MeasurementSystem;

import android.content.Context;
import android.text.TextUtils;

import com.elralix.android.client.app.entity.tracker.SourceState;

/**
 * Stores last raw sensor state for tracker.
 */
public class LastInputValue extends LastSensorData {

    /**
     * Formated string with value and units.
     */
    public String label;

    /**
     * Unit string.
     */
    public String units;

    public String name;
    public String type;

    /**
     * One of predefined units, or custom.
     */
    public MeasureUnit unitsType;

    public Double minValue;

    public Double maxValue;

    /**
     * Joined with the number taken from a ble_luminosity_ name to build the key of the matching
     * light state in SourceState.additional.
     */
    public static final String LIGHT_STATE = "light_state_";
    private static final String LUMINOSITY = "ble_luminosity_";
    private static final String TEMPERATURE = "temperature";
    protected static final String BOARD_VOLTAGE = "board_voltage";
    private static final String OBD_MIL_RUN_TIME = "obd_mil_run_time";
    private static final String TIME = "time";
    private static final String FUEL = "fuel";

    /**
     * Sensor types in ascending order of priority.
     */
    private final static String sensorPriorityAsc[] = {
            "obd_control_module_voltage",
            "obd_time_since_engine_start",
            OBD_MIL_RUN_TIME,
            "obd_absolute_load_value",
            "mileage",
            "temperature",
            "speed",
            "engine_load",
            "accelerator",
            "throttle",
            "input_field_obd_engine_load",
            "rpm",
            "instant_consumption",
            "fuel_consumption",
            "fuel"
    };

    /**
     * Returns the index in sensorPriorityAsc matching the type, else the name, or -1.
     */
    private int getPriority() {
        // An exact type match wins over any name match. For example, a sensor of type "fuel" gets
        // 14 whatever its name is.
        for (int i = 0; i < LastInputValue.sensorPriorityAsc.length; i++) {
            if (LastInputValue.sensorPriorityAsc[i].toLowerCase().equals(type.toLowerCase())) {
                return i;
            }
        }
        // Falls back to the first list entry found as a substring of the name, scanning from the
        // lowest priority up. For example, name "obd_fuel_consumption" matches "fuel_consumption"
        // at 13 before "fuel" at 14, giving 13.
        for (int i = 0; i < LastInputValue.sensorPriorityAsc.length; i++) {
            if (name.toLowerCase().contains(LastInputValue.sensorPriorityAsc[i].toLowerCase())) {
                return i;
            }
        }
        // Unknown sensors get -1, which ranks them below every listed entry.
        return -1;
    }

    public int compareTo(LastInputValue lastInputValue) {
        // Subtracting in reverse puts higher priority first. If this is fuel (14) and the other is
        // speed (6), the result is 6 - 14 = -8, so fuel sorts first. Equal priorities, including
        // two unknowns at -1, fall back to name order.
        int priorityRes = lastInputValue.getPriority() - getPriority();
        if (priorityRes != 0) {
            return priorityRes;
        }
        return this.name.compareTo(lastInputValue.name);
    }

    /**
     * Returns the drawable id matching the sensor name, or null.
     */
    public Integer getIconId(Context context) {
        // Stays empty when no fragment matches. getIdentifier then finds no resource and returns
        // 0, so the method returns null.
        String res = "";
        // Checks run in order and the first fragment found wins. For example,
        // "obd_fuel_consumption" gets ic_consumption and never reaches ic_card_fuel.
        if (this.name.toLowerCase().contains("consumption")) {
            res = "ic_consumption";
        } else if (this.name.toLowerCase().contains("coolant")) {
            res = "ic_coolant";
        } else if (this.name.toLowerCase().contains("speed")) {
            res = "ic_speed";
        } else if (this.name.toLowerCase().contains("rpm")) {
            res = "ic_rpm";
        } else if (this.name.toLowerCase().contains("engine_load")) {
            res = "ic_engine_load";
        } else if (this.name.toLowerCase().contains("throttle")) {
            res = "ic_throttle";
        } else if (this.name.toLowerCase().contains("obd_fuel"))
        {
            res = "ic_card_fuel";
        }
        // Looks the drawable up by name at runtime in the app's own package. A result of 0 means
        // no such resource exists.
        int iconId = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        if (iconId != 0) {
            return iconId;
        } else {
            return null;
        }
    }

    /**
     * Returns the light state paired with the given ble_luminosity_ parameter, or null if unknown.
     */
    public Boolean getStateForLuminosity(String paramName, SourceState sourceState) {
        Boolean result;

        // Only luminosity readings have a paired light state.
        if (!isLuminosity()) {
            Logger.warn("Cannot get state for luminosity, value is not luminosity");
            return null;
        }

        if (sourceState != null && sourceState.additional != null) {
            try {
                // Strips the prefix and parses the rest as an int. "ble_luminosity_2" becomes the
                // key "light_state_2", and because parsing drops leading zeros,
                // "ble_luminosity_02" maps to the same key.
                String name = LIGHT_STATE + Integer.parseInt(paramName.replace(LUMINOSITY, ""));
                // Any exception from parsing, the lookup or the cast is caught below, and the
                // method then returns null.
                String stateString = (String) sourceState.additional.get(name).getValue();

                result = null;
                // Only "true" or "false", in any case, produce a result; any other text leaves it
                // null.
                if (stateString.toLowerCase().equals("true")) {
                    result = true;
                } else if (stateString.toLowerCase().equals("false")) {
                    result = false;
                }
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Type defaults apply only when unitsType is custom and units is empty. For example, a custom
     * temperature sensor with empty units reports celsius. In every other case, including unlisted
     * types, unitsType is returned unchanged.
     */
    public MeasureUnit getUnitsOnServer() {
        if (
                (unitsType == MeasureUnit.custom)
                        && TextUtils.isEmpty(units)
                ) {
            if (!TextUtils.isEmpty(type)) {
                switch (type.toLowerCase()) {
                    case TEMPERATURE:
                        // default is degree Celsius
                        return MeasureUnit.celsius;
                    case "speed":
                        // default is kilometer per hour
                        return MeasureUnit.kmh;
                    case "instant_consumption":
                    case "fuel_consumption":
                        // default is liters per 100km
                        return MeasureUnit.lp100km;
                    case FUEL:
                        return MeasureUnit.litre;
                    default:
                        return unitsType;
                }
            } else {
                return unitsType;
            }
        } else {
            return unitsType;
        }
    }

    /**
     * A missing reading gives NaN instead of failing on unboxing. Only obd_mil_run_time is scaled,
     * so 2.5 becomes 150; every other value is returned as stored.
     */
    public double getValueInSeconds() {
        if (value == null) {
            return Double.NaN;
        }
        // obd_mil_run_time comes in minutes
        if (name != null && name.equals(OBD_MIL_RUN_TIME)) {
            return value * 60;
        }
        return value;
    }

    public boolean isBoardVoltage() {
        return BOARD_VOLTAGE.equals(name);
    }

    public boolean isFuel() {
        return FUEL.equals(type);
    }

    /**
     * Substring match, so any name containing ble_luminosity_ counts, wherever it appears.
     */
    public boolean isLuminosity() {
        return (name != null && name.contains(LUMINOSITY));
    }

    public boolean isTemperature() {
        return TEMPERATURE.equals(type);
    }

    /**
     * Substring match on "time", so obd_mil_run_time and obd_time_since_engine_start both qualify.
     */
    public boolean isTime() {
        return name != null && name.contains(TIME);
    }


    @Override
    public String toString() {
        return "LastInputValue{" +
                "label='" + label + '\'' +
                ", units='" + units + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", unitsType=" + unitsType +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                '}' + " " + super.toString();
    }

    public MeasureUnit toUnitsInMeasurementSystem(MeasurementSystem system) {
        // A custom sensor whose unit shares the kilometre i18n key follows the system's distance
        // unit. Any other custom sensor falls through to the switch default, which returns
        // unitsType.
        if (type.toLowerCase().equals("custom")) {
            if (MeasureUnit.kilometre.getI18nKey().equals(unitsType.getI18nKey())) {
                return system.getDistanceUnit();
            }
        }
        // Known types map to the system's unit for that quantity; for example, speed maps to
        // getSpeedUnit().
        switch (type.toLowerCase()) {
            case TEMPERATURE:
                return system.getTemperatureUnit();
            case "speed":
                return system.getSpeedUnit();
            case "instant_consumption":
            case "fuel_consumption":
                return system.getConsumptionUnit();
            case FUEL:
                return system.getFuelUnit();
            default:
                return unitsType;
        }
    }

}
