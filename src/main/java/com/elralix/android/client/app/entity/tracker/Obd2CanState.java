/*
 * Holds a tracker's diagnostic sensor readings and a map of named state strings. update refreshes
 * both from a GetObd2CanResponse. It sorts the readings by their natural order, drops the board
 * voltage and fuel type entries from the list, and then replaces the map contents.
 */
package com.elralix.android.client.app.entity.tracker;

import com.elralix.android.client.app.api.tracker.GetObd2CanResponse;
import com.elralix.android.client.app.api.tracker.SensorValueResponse;
import com.elralix.android.client.app.entity.sensor.LastInputValue;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Obd2CanState {
    public SensorValueResponse diagnosticInputs = new SensorValueResponse();
    public Map<String, String> states = new HashMap<>();

    public Obd2CanState() {
    }

    public boolean isEmpty() {
        return this.states.isEmpty() && this.diagnosticInputs.inputs.isEmpty();
    }

    public void update(GetObd2CanResponse result) {
        diagnosticInputs.update(result);
        // Sorts in place by delegating to LastInputValue.compareTo, so the list follows that
        // class's own ordering.
        diagnosticInputs.inputs.sort(new Comparator<LastInputValue>() {
            @Override
            public int compare(LastInputValue lastInputValue, LastInputValue other) {
                return lastInputValue.compareTo(other);
            }
        });
        LastInputValue boardVoltage = diagnosticInputs.findBoardVoltage();
        if (boardVoltage != null) {
            // List.remove(Object) removes only the first entry equal to the value that was found.
            diagnosticInputs.inputs.remove(boardVoltage);
        }

        LastInputValue fuelType = diagnosticInputs.findFuelType();
        if (fuelType != null) {
            diagnosticInputs.inputs.remove(fuelType);
        }

        // Clearing before putAll drops keys missing from the new response instead of keeping stale
        // ones.
        this.states.clear();
        this.states.putAll(result.states);
    }
}
