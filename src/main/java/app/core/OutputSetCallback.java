/*
 * Handles the success reply to an output set request. onSuccess casts the untyped response to
 * OutputSetResponse and handleResponse shows the success toast, so any other response type fails
 * the cast with ClassCastException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import com.elralix.android.client.app.api.tracker.output.OutputSetResponse;
import com.elralix.xgps.client.app.R;

public final class OutputSetCallback extends ApiCallback {
    OutputSetCallback(Activity ctx) {
        super(ctx);
    }

    protected void handleResponse(OutputSetResponse res) {
        Intrinsics.checkNotNullParameter(res, "res");
        showToast(R.string.outputs_stateless_success);
    }

    @Override
    public void onSuccess(Object response) {
        handleResponse((OutputSetResponse) response);
    }
}
