/*
 * Callback contract for receiving location changes and for stopping further updates.
 */
package app.core;

import android.location.Location;

public interface LocationUpdates {
    public void onLocationChanged(Location location);
    public void stopUpdates();
}
