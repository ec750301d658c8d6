package app.core;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;

public interface GmsServiceBroker extends IInterface {
    void getService(GmsCallback callbacks, GetServiceRequest request);
}
