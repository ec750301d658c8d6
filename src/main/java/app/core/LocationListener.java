/*
 * Callbacks for visibility changes, position updates with coordinates and course, and completion.
 */
package app.core;

public interface LocationListener {

    void onVisibilityChanged(boolean visible);

    void onLocationUpdate(String imei, double lat, double lng, double course);

    void onFinished();

}
