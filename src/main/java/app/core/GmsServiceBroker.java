/*
 * Binder interface with a single call that requests a service; the answer arrives through the
 * supplied IGmsCallbacks.
 */
package app.core;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

public interface GmsServiceBroker extends IInterface {
    void getService(IGmsCallbacks callbacks, GetServiceRequest request);
}
