/*
 * Shows a tracker's alarm mode as an on/off control whose label reads active or inactive. A change
 * sends the new mode for this tracker with the session hash. On success the new value is written
 * into the shared OutputsState, and after either outcome the control calls revertToSource, which
 * reads the value back from that state.
 */
package app.core;

import android.app.Activity;

import com.elralix.android.client.app.api.tracker.alarm_mode.AlarmModeSetRequest;
import com.elralix.android.client.app.api.tracker.alarm_mode.AlarmModeSetResponse;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.xgps.client.app.R;

/**
 * Switch of an autocontrol model's alarm mode: shows OutputsState.alarmMode and sets it with
 * tracker/alarm_mode/set.
 */
public final class AutoControl extends StatefulOutputControl {

    public AutoControl(Activity ctx, OutputsState outputsState, boolean disabled, ApiClient api, int trackerId) {
        super(ctx, outputsState, disabled, api, trackerId);
    }

    @Override
    public String getLabelText() {
        return DisplayFormatter.formatResource(getActivity(), R.string.outputs_card_alarm_mode, getActivity().getString(getEnabled() ? R.string.input_active : R.string.input_inactive));
    }

    @Override
    protected boolean getSourceValue() {
        // A null alarmMode reads as off.
        return Boolean.TRUE.equals(getOutputsState().alarmMode);
    }

    @Override
    public String getOnOffText() {
        // No separate on/off text: the label already shows the state.
        return "";
    }

    @Override
    protected void applyValue(final boolean value) {
        // value is final so the callback can write it into the state once the server accepts it.
        getApi().send(new AlarmModeSetRequest(getApi().getSessionHash(), getTrackerId(), value),
                new ApiCallback<AlarmModeSetResponse>(getActivity()) {
                    @Override
                    protected void onSuccess(AlarmModeSetResponse response) {
                        // The shared state changes only here, so after a failure it still holds
                        // the old mode.
                        getOutputsState().alarmMode = value;
                        revertToSource();
                    }

                    @Override
                    protected void onRequestFailure() {
                        // Overridden without calling super, so the default "server not available"
                        // toast is not shown, and the control goes back to the state's value.
                        revertToSource();
                    }
                });
    }
}
