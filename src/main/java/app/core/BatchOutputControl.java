/*
 * Controls one numbered output of a tracker that takes all its outputs in a single command. The
 * confirmation dialog uses the output-change message, and binding a source state goes through
 * updateSourceState. A change copies the state's output list, pads it with off entries up to this
 * output, sets this output to the new value and sends the whole list. Only on success does the
 * copy replace the shared state's list, and after either outcome the control calls revertToSource.
 */
package app.core;

import android.app.Activity;

import com.elralix.android.client.app.api.tracker.output.OutputSetAllRequest;
import com.elralix.android.client.app.api.tracker.output.OutputSetAllResponse;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Output switch of a model that takes all its outputs in one command: a change sends the whole
 * output list (tracker/output/set_all) with this output set to the new value.
 */
public class BatchOutputControl extends AsyncOutputControl {
    /**
     * Counted from 1: applyValue writes index outputNumber - 1, so 0 would throw.
     */
    private final int outputNumber;

    public BatchOutputControl(Activity ctx, OutputsState outputsState, int outputNumber, boolean disabled,
                              boolean smsControl, ApiClient api, int trackerId) {
        super(ctx, outputsState, outputNumber, disabled, true, api, trackerId);
        this.outputNumber = outputNumber;
    }

    /**
     * Routed through updateSourceState so a subclass can change how binding works by overriding
     * that method alone.
     */
    @Override
    public void bind(SourceState sourceState) {
        updateSourceState(sourceState);
    }

    public void updateSourceState(SourceState sourceState) {
        super.bind(sourceState);
    }

    protected int getMessageResId() {
        return R.string.outputs_change_dialog_message;
    }

    /**
     * Delegates to getMessageResId, which a subclass can override to show a different message.
     */
    @Override
    protected int getDialogMessageId() {
        return getMessageResId();
    }

    @Override
    protected void applyValue(final boolean value) {
        // Outputs the state does not list yet are sent as off.
        final List<Boolean> outputs = new ArrayList<>(getOutputsState().outputs);
        // Example: outputs [true] with outputNumber 3 becomes [true, false, false], then index 2
        // takes value. The copy leaves the shared state unchanged until the server accepts it.
        while (outputs.size() < outputNumber) {
            outputs.add(Boolean.FALSE);
        }
        outputs.set(outputNumber - 1, value);
        getApi().send(new OutputSetAllRequest(getApi().getSessionHash(), getTrackerId(), outputs),
                new ApiCallback<OutputSetAllResponse>(getActivity()) {
                    @Override
                    protected void onSuccess(OutputSetAllResponse response) {
                        // The padded list replaces the state's list, so outputs that had not been
                        // listed are now recorded as off.
                        getOutputsState().outputs = outputs;
                        revertToSource();
                    }

                    @Override
                    protected void onRequestFailure() {
                        // Overridden without calling super, so no toast is shown; the state keeps
                        // its old list.
                        revertToSource();
                    }
                });
    }
}
