/*
 * A RoboSpice request that, when its service runs it, calls register on the given GcmClient with a
 * fixed sender id and wraps the result in a GcmRegistration.
 */
package com.elralix.android.client.app.gcm;

import lib.GcmClient;

import com.octo.android.robospice.request.SpiceRequest;

public class GcmRegisterRequest extends SpiceRequest<GcmRegistration> {

    private final GcmClient gcm;

    public GcmRegisterRequest(GcmClient gcm) {
        super(GcmRegistration.class);
        this.gcm = gcm;
    }

    @Override
    public GcmRegistration loadDataFromNetwork() throws Exception {
        return new GcmRegistration(gcm.register(
                "YOUR_GCM_SENDER_ID"
        ));
    }
}
