/*
 * Carries one GPS reading for a tracker: a location, heading, speed and satellite count, plus
 * nullable precision and gsmLbs values. The update time and signal level come from UpdateableData.
 */
package com.elralix.android.client.app.entity.tracker;

public class GpsData extends UpdateableData {

    public TrackerLocation location;

    public int heading;

    public int speed;

    public int satellites;

    /**
     * Boxed, so it can stay null when no value was given, unlike the int fields, which default to
     * zero.
     */
    public Integer precision;

    public Boolean gsmLbs;

    @Override
    public String toString() {
        return "GpsData{"
            + "location=" + location
            + ", heading=" + heading
            + ", speed=" + speed
            + ", satellites=" + satellites
            + ", precision=" + precision
            + ", gsmLbs=" + gsmLbs
            + "} " + super.toString();
    }
}
