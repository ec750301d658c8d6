/*
 * Base for sensor readings that holds one nullable value, where null means no reading.
 * LastInputValue.getValueInSeconds turns that null into NaN.
 */
package com.elralix.android.client.app.entity.sensor;

public class LastSensorData {

    public Double value;

    @Override
    public String toString() {
        return "LastSensorData{" +
                "value=" + value +
                '}';
    }
}
