/*
 * Holds a tracker's GSM network state (network name and roaming flag) along with the inherited
 * update time and signal level.
 */
package com.elralix.android.client.app.entity.tracker;

public class GsmData extends UpdateableData {

    public Boolean roaming;

    public String networkName;

    @Override
    public String toString() {
        return "GsmData{"
            + "networkName='" + networkName + '\''
            + ", roaming=" + roaming
            + "} " + super.toString();
    }
}
