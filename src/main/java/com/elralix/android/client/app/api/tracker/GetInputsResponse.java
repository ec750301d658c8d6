/*
 * Reply with a tracker's inputs as a Boolean list, their InputState items and updateTime, plus the
 * inherited userTime. It extends UserTimeResponse directly, so it does not share
 * SensorValueResponse's LastInputValue list.
 */
package com.elralix.android.client.app.api.tracker;

import com.elralix.android.client.app.api.response.UserTimeResponse;
import com.elralix.android.client.app.entity.sensor.InputState;

import java.util.List;

import org.joda.time.DateTime;

public class GetInputsResponse
    extends UserTimeResponse {

    public List<Boolean> inputs;
    public List<InputState> states;
    public DateTime updateTime;

    @Override
    public String toString() {
        return "GetInputsResponse{" +
                "inputs=" + inputs +
                ", states=" + states +
                ", updateTime=" + updateTime +
                "} " + super.toString();
    }
}
