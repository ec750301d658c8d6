/*
 * Represents one recorded point of a track: an address-bearing location plus satellite count, fix
 * time, mileage, heading, speed and a gsmLbs flag.
 */
package com.elralix.android.client.app.entity.tracker;

import org.joda.time.DateTime;

public class TrackPoint extends LocationAddress {

    public int satellites;

    /**
     * This is a field holding a DateTime, not a getter method, despite its name.
     */
    public DateTime getTime;

    public double mileage;

    public int heading;

    public int speed;

    public Boolean gsmLbs;

    @Override
    public String toString() {
        return "TrackPoint{"
            + "satellites=" + satellites
            + ", getTime=" + getTime
            + ", mileage=" + mileage
            + ", heading=" + heading
            + ", speed=" + speed
            + ", gsmLbs=" + gsmLbs
            + "} " + super.toString();
    }
}
