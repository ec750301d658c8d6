/*
 * Extends a tracker location with a text address, which toString prints ahead of the inherited
 * coordinates.
 */
package com.elralix.android.client.app.entity.tracker;

public class LocationAddress extends TrackerLocation {

    public String address;

    @Override
    public String toString() {
        return "LocationAddress{"
            + "address='" + address + '\''
            + "} " + super.toString();
    }
}
