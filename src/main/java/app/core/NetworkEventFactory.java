/*
 * Static helper that returns a newly built NetworkEvent.Builder on each call.
 */
package app.core;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventFactory {
    public static NetworkEvent.Builder create() {
        return new NetworkEvent.Builder();
    }
}
