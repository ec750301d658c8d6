/*
 * Drives an on/off control for one tracker's engine immobilizer. The shown state comes from the
 * shared OutputsState, and a change the user makes is sent to the server before it is stored. On
 * success the new value is written into OutputsState and revertToSource is called, so the control
 * reads the stored value back. On failure only revertToSource is called, leaving the stored value
 * unchanged.
 */
package app.core;

import android.app.Activity;

import com.elralix.android.client.app.api.tracker.engine_immobilizer.ImmobilizerSetRequest;
import com.elralix.android.client.app.api.tracker.engine_immobilizer.ImmobilizerSetResponse;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.xgps.client.app.R;

/**
 * Switch of an autocontrol model's engine immobilizer: shows OutputsState.immobilizer and sets it with
 * tracker/engine_immobilizer/set.
 */
public final class DeviceAutoControl extends StatefulOutputControl {

    public DeviceAutoControl(Activity ctx, OutputsState outputsState, boolean disabled, ApiClient api, int trackerId) {
        super(ctx, outputsState, disabled, api, trackerId);
    }

    @Override
    public String getLabelText() {
        return DisplayFormatter.formatResource(getActivity(), R.string.outputs_card_immobilizer, getActivity().getString(getEnabled() ? R.string.input_active : R.string.input_inactive));
    }

    @Override
    protected boolean getSourceValue() {
        // A null immobilizer value counts as off.
        return Boolean.TRUE.equals(getOutputsState().immobilizer);
    }

    @Override
    public String getOnOffText() {
        // The active or inactive text is already part of the label from getLabelText, so no
        // separate on/off text is returned.
        return "";
    }

    @Override
    protected void applyValue(final boolean value) {
        getApi().send(new ImmobilizerSetRequest(getApi().getSessionHash(), getTrackerId(), value),
                new ApiCallback<ImmobilizerSetResponse>(getActivity()) {
                    @Override
                    protected void onSuccess(ImmobilizerSetResponse response) {
                        getOutputsState().immobilizer = value;
                        revertToSource();
                    }

                    @Override
                    protected void onRequestFailure() {
                        revertToSource();
                    }
                });
    }
}
