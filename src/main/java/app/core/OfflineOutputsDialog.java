/*
 * Outputs dialog that records whether the tracker is connected and shows a separate offline
 * message while it is not. Each source-state update goes to the base class first, and then the
 * connection flag is stored. The message lookup reads that flag and falls back to the base message
 * when the tracker is connected.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

/**
 * Outputs change dialog that shows a separate message while the tracker is not connected.
 */
public final class OfflineOutputsDialog extends BatchOutputControl {
    /**
     * Starts false, so the base message is used until a non-null state reports that the tracker is
     * disconnected.
     */
    private boolean offline;

    public OfflineOutputsDialog(Activity ctx, OutputsState outputsState, int outputNumber,
                                boolean disabled, boolean smsControl, ApiClient api,
                                int trackerId) {
        super(ctx, outputsState, outputNumber, disabled, smsControl, api, trackerId);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(outputsState, "outputsState");
        Intrinsics.checkNotNullParameter(api, "api");
    }

    @Override
    public void updateSourceState(SourceState sourceState) {
        super.updateSourceState(sourceState);
        // A null state leaves the previous flag in place instead of resetting it.
        if (sourceState != null) {
            // XOR with true negates the connection status, so the flag is true exactly when the
            // tracker is not connected.
            this.offline = sourceState.connectionStatus.isConnected() ^ true;
        }
    }

    @Override
    protected int getMessageResId() {
        return this.offline ? R.string.outputs_change_dialog_message_offline : super.getMessageResId();
    }
}
