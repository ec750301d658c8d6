/*
 * Keeps the current states of a tracker's inputs and the times at which they were reported. update
 * rebuilds the list from a GetInputsResponse, with one entry per raw input in input-number order.
 * For each input it takes the reported state with that number when there is one, and otherwise
 * builds a state from the raw value. hasIgnition checks whether any stored state is of the
 * ignition type.
 */
package com.elralix.android.client.app.entity.tracker;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.CollectionUtils;

import com.elralix.android.client.app.api.tracker.GetInputsResponse;
import com.elralix.android.client.app.entity.sensor.InputState;
import com.elralix.android.client.app.entity.sensor.InputType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class InputsState {

    public List<InputState> inputStates = null;

    public DateTime updated;

    public DateTime userTime;

    /**
     * Returns false until update has run, because the list starts out null; the type match ignores
     * case.
     */
    public boolean hasIgnition() {
        return inputStates != null
            && CollectionUtils.exists(inputStates, new Predicate<InputState>() {
            @Override
            public boolean evaluate(InputState object) {
                return InputType.ignition.name().equalsIgnoreCase(object.type);
            }
        });
    }

    public void update(final GetInputsResponse result) {
        if (inputStates == null) {
            inputStates = new ArrayList<>();
        } else {
            // Reuses the existing list, so any holder of a reference to it sees the new contents.
            inputStates.clear();
        }

        // Input numbers are 1-based. For three raw inputs, numbers 1 to 3 are looked up and the
        // raw values are read at indices 0 to 2.
        for (int i = 1; i <= result.inputs.size(); i++) {
            final int num = i;
            InputState inputState = CollectionUtils
                    .find(result.states, new Predicate<InputState>() {
                        @Override
                        public boolean evaluate(InputState object) {
                            return object.inputNumber == num;
                        }
                    });
            if (inputState != null) {
                inputStates.add(inputState);
            } else {
                // no reported state for this input, build one from the raw input value
                inputState = new InputState();
                inputState.inputNumber = i;
                inputState.status = result.inputs.get(i - 1);
                inputStates.add(inputState);
            }
        }
        // Both times are copied after the list is rebuilt, so they match the response the list
        // came from.
        updated = result.updateTime;
        userTime = result.userTime;
    }
}
