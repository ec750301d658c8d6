package app.core;

import android.app.Activity;

import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

/**
 * Output switch of a model that queues output commands while it is offline: the confirmation
 * says so when the tracker is not connected.
 */
public final class OfflineOutputControl extends AsyncOutputControl {
    private boolean offline;

    public OfflineOutputControl(Activity ctx, OutputsState outputsState, int outputNumber, boolean disabled,
                                boolean updateStateOnSuccess, ApiClient api, int trackerId) {
        super(ctx, outputsState, outputNumber, disabled, updateStateOnSuccess, api, trackerId);
    }

    @Override
    public void bind(SourceState sourceState) {
        super.bind(sourceState);
        if (sourceState != null) {
            this.offline = !sourceState.connectionStatus.isConnected();
        }
    }

    @Override
    protected int getDialogMessageId() {
        return this.offline ? R.string.outputs_change_dialog_message_offline : super.getDialogMessageId();
    }
}
