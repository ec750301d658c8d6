/*
 * Drives one numbered tracker output as a toggle: its shown state comes from the shared
 * OutputsState list, and a change is sent to the server as an OutputSetRequest. The reply decides
 * what happens next. On success the list entry may be rewritten and revertToSource called. On
 * failure revertToSource is always called.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import com.elralix.android.client.app.api.tracker.output.OutputSetRequest;
import com.elralix.android.client.app.api.tracker.output.OutputSetResponse;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.xgps.client.app.R;

public class AsyncOutputControl extends StatefulOutputControl {
    private final int outputNumber;
    /**
     * When false, a successful request leaves both the shared list and the control untouched.
     */
    private final boolean updateStateOnSuccess;

    public AsyncOutputControl(Activity ctx, OutputsState outputsState, int outputNumber, boolean disabled, boolean updateStateOnSuccess, ApiClient api, int trackerId) {
        super(ctx, outputsState, disabled, api, trackerId);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(outputsState, "outputsState");
        Intrinsics.checkNotNullParameter(api, "api");
        this.outputNumber = outputNumber;
        this.updateStateOnSuccess = updateStateOnSuccess;
    }

    @Override
    public String getLabelText() {
        // The label joins the output number with an active or inactive string, chosen by the
        // current enabled flag.
        return DisplayFormatter.formatResource(getActivity(), R.string.outputs_card_generic_output, Integer.valueOf(outputNumber), getActivity().getString(getEnabled() ? R.string.input_active : R.string.input_inactive));
    }

    @Override
    protected boolean getSourceValue() {
        boolean on;
        // Outputs are numbered from 1, so output n sits at index n-1. An output past the end of
        // the list reads as off: output 3 with a two-entry list gives false.
        if (getOutputsState().outputs.size() < outputNumber) {
            on = false;
        } else {
            Object obj = getOutputsState().outputs.get(this.outputNumber - 1);
            Intrinsics.checkNotNullExpressionValue(obj, "outputsState.outputs[outputNumber - 1]");
            on = (Boolean) obj;
        }
        return on;
    }

    @Override
    public String getOnOffText() {
        return String.valueOf(this.outputNumber);
    }

    @Override
    protected void applyValue(final boolean value) {
        OutputSetRequest request = new OutputSetRequest(getApi().getSessionHash(), getTrackerId(), this.outputNumber, value);
        getApi().send(request, new ApiCallback<OutputSetResponse>(getActivity()) {
            protected void handleResponse(OutputSetResponse res) {
                Intrinsics.checkNotNullParameter(res, "res");
                // The list entry is written before revertToSource runs, so the new value is
                // already in the list when the control is reset.
                if (AsyncOutputControl.this.shouldUpdateStateOnSuccess()) {
                    AsyncOutputControl.this.getOutputsState().outputs.set(AsyncOutputControl.this.outputNumber - 1, Boolean.valueOf(value));
                    AsyncOutputControl.this.revertToSource();
                }
            }

            @Override
            protected void onRequestFailure() {
                AsyncOutputControl.this.revertToSource();
            }

            @Override
            public void onSuccess(OutputSetResponse outputSetResponse) {
                handleResponse(outputSetResponse);
            }
        });
    }

    public final boolean shouldUpdateStateOnSuccess() {
        return updateStateOnSuccess;
    }
}
