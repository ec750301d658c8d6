/*
 * Records a source's live state in one object: GPS and GSM readings, connection and movement
 * status, battery level, input and output flags, and a map of additional values. It also holds the
 * times at which several of these were last updated.
 */
package com.elralix.android.client.app.entity.tracker;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SourceState {

    /**
     * A plain int that defaults to 0 when unset, whereas the boxed batteryLevel can be null.
     */
    public int sourceId;
    public GpsData gps;
    public ConnectionStatus connectionStatus;
    public MovementStatus movementStatus;
    public GsmData gsm;
    public DateTime lastUpdate;
    public DateTime batteryUpdate;
    public Integer batteryLevel;
    public List<Boolean> inputs;
    public List<Boolean> outputs;
    public DateTime outputsUpdate;
    public DateTime actualTrackUpdate;
    /**
     * Keyed by string name; it has no initializer, so it stays null unless assigned.
     */
    public Map<String, AdditionalStateValue> additional;

    @Override
    public String toString() {
        return "SourceState{"
            + "sourceId=" + sourceId
            + ", gps=" + gps
            + ", connectionStatus=" + connectionStatus
            + ", movementStatus=" + movementStatus
            + ", gsm=" + gsm
            + ", lastUpdate=" + lastUpdate
            + ", batteryUpdate=" + batteryUpdate
            + ", batteryLevel=" + batteryLevel
            + ", inputs=" + inputs
            + ", outputs=" + outputs
            + ", outputsUpdate=" + outputsUpdate
            + ", actualTrackUpdate=" + actualTrackUpdate
            + ", additional=" + additional
            + '}';
    }
}
